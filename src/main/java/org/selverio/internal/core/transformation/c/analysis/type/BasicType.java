/*
 * Models C's basic arithmetic, boolean and void types as a fixed set of shared BasicType
 * constants, each an anonymous subclass that reports its promotion, signedness, sign-inverse type
 * and a numeric rank. processBasicType maps the specifier terminals collected for a declaration to
 * one of those constants, to a new DefinedType for a typedef name, or to null.
 * getArithMeticReturnType picks the common type of a binary arithmetic operation. Floating and
 * complex operands are settled first by comparing against the constants. Only the remaining
 * operands reach the rank comparison, where isSameSigned, isCovered and toSignInverseType resolve
 * mixed signedness.
 */
package org.selverio.internal.core.transformation.c.analysis.type;

import java.util.LinkedList;

import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;

/**
 * This type represents a basic type (char, int, float etc) of C grammar
 *
 */
public abstract class BasicType extends Type {
    /**
     * Ordinal order is the rank that getRanking reports and getArithmeticConversionRank compares:
     * UNDEFINED 0, VOID 1, BOOL 2, SCHAR 3, UCHAR 4, SHORT 5, USHORT 6, INT 7, UINT 8, LONG 9,
     * ULONG 10, LLONG 11, ULLONG 12. Each unsigned entry sits one above its signed partner, so in
     * a mixed pair of the same width the unsigned type counts as the larger. Reordering entries
     * changes mixed-type results.
     */
    public enum Ranking {
        UNDEFINED, VOID, BOOL, SCHAR, UCHAR, SHORT, USHORT, INT, UINT, LONG, ULONG, LLONG, ULLONG
    };

    /**
     * Protected, so instances come only from subclasses such as the anonymous constants at the end
     * of this class, which are created once and shared.
     */
    protected BasicType() {
    }

    /**
     * Get the correct basic type
     */
    public static Type processBasicType(LinkedList<Terminal> typeTerminals) {
        // Branches are tested in a fixed order and the first matching keyword wins. float and
        // double come before char, short and long, and long comes before int, so [LONG, INT] gives
        // LONG_INT rather than INT. Only membership is checked, not the order of terminals in the
        // list.
        if (typeTerminals.contains(Terminal.LITERAL_STRING_FLOAT)) {
            if (typeTerminals.contains(Terminal.LITERAL_STRING_UNDERSCORECOMPLEX)) {
                return FLOAT_COMPLEX;
            }

            return FLOAT;
        } else if (typeTerminals.contains(Terminal.LITERAL_STRING_DOUBLE)) {
            // Inside the double branch a long keyword means long double, and _Complex then selects
            // the complex variant, e.g. [LONG, DOUBLE, _COMPLEX] gives LONG_DOUBLE_COMPLEX.
            if (typeTerminals.contains(Terminal.LITERAL_STRING_LONG)) {
                if (typeTerminals.contains(Terminal.LITERAL_STRING_UNDERSCORECOMPLEX)) {
                    return LONG_DOUBLE_COMPLEX;
                }

                return LONG_DOUBLE;
            }

            if (typeTerminals.contains(Terminal.LITERAL_STRING_UNDERSCORECOMPLEX)) {
                return DOUBLE_COMPLEX;
            }

            return DOUBLE;
        } else if (typeTerminals.contains(Terminal.LITERAL_STRING_CHAR)) {
            // unsigned is checked before signed; plain char, with neither keyword, maps to the
            // separate CHAR constant.
            if (typeTerminals.contains(Terminal.LITERAL_STRING_UNSIGNED)) {
                return UNSIGNED_CHAR;
            } else if (typeTerminals.contains(Terminal.LITERAL_STRING_SIGNED)) {
                return SIGNED_CHAR;
            } else {
                return CHAR;
            }
        } else if (typeTerminals.contains(Terminal.LITERAL_STRING_SHORT)) {
            if (typeTerminals.contains(Terminal.LITERAL_STRING_UNSIGNED)) {
                return UNSIGNED_SHORT_INT;
            }

            return SHORT_INT;
        } else if (typeTerminals.contains(Terminal.LITERAL_STRING_LONG)) {
            // Two or more long terminals make the first and last index differ. Trace [UNSIGNED,
            // LONG, LONG, INT]: indexOf is 1, lastIndexOf is 2 and unsigned is present, so the
            // result is UNSIGNED_LONG_LONG_INT. A single long gives equal indexes and falls
            // through to the long int cases.
            if (typeTerminals.indexOf(Terminal.LITERAL_STRING_LONG) != typeTerminals
                    .lastIndexOf(Terminal.LITERAL_STRING_LONG)) {
                if (typeTerminals.contains(Terminal.LITERAL_STRING_UNSIGNED)) {
                    return UNSIGNED_LONG_LONG_INT;
                }

                return LONG_LONG_INT;
            }

            if (typeTerminals.contains(Terminal.LITERAL_STRING_UNSIGNED)) {
                return UNSIGNED_LONG_INT;
            }

            return LONG_INT;
        } else if (typeTerminals.contains(Terminal.LITERAL_STRING_INT)) {
            if (typeTerminals.contains(Terminal.LITERAL_STRING_UNSIGNED)) {
                return UNSIGNED_INT;
            }

            return INT;
        } else if (typeTerminals.contains(Terminal.LITERAL_STRING_UNSIGNED)) {
            return UNSIGNED_INT;
        } else if (typeTerminals.contains(Terminal.LITERAL_STRING_SIGNED)) {
            return INT;
        } else if (typeTerminals.contains(Terminal.LITERAL_STRING_UNDERSCOREBOOL)) {
            return BOOL;
        } else if (typeTerminals.contains(Terminal.TYPEDEF_NAME)) {
            // A typedef name produces a new DefinedType on each call rather than a shared
            // constant.
            return new DefinedType();
        } else if (typeTerminals.contains(Terminal.LITERAL_STRING_VOID)) {
            return VOID;
        }

        // An empty list, or one with no recognised specifier, returns null rather than throwing.
        return null;
    }

    /**
     * The signed char, short, char, unsigned char and unsigned short constants return INT; every
     * other constant, BOOL included, returns itself.
     */
    public abstract Type getPromotedType();

    public abstract boolean isInteger();

    public abstract boolean isReal();

    public abstract boolean isSigned();

    /**
     * INT gives UNSIGNED_INT and back, SIGNED_CHAR gives UNSIGNED_CHAR, UNSIGNED_CHAR gives CHAR
     * and CHAR gives SIGNED_CHAR. BOOL, VOID and the floating and complex constants return
     * themselves, and getArithmeticConversionRank casts the result back to BasicType.
     */
    public abstract Type toSignInverseType();

    /**
     * Returns a Ranking ordinal. The floating and complex constants all report UNDEFINED (0),
     * which getArithmeticConversionRank never compares because it resolves those types before
     * reading ranks.
     */
    public abstract int getRanking();

    /*
     * Return the common type of an arithmetic operation on the two operands
     */
    public static BasicType getArithMeticReturnType(BasicType leftType, BasicType rightType) {
        // Every branch of getArithmeticConversionRank fills both elements with the same type, so
        // element 0 alone is the answer.
        return getArithmeticConversionRank(leftType, rightType)[0];
    }

    /**
     * Returns the target type for each operand as a two-element array. leftType is dereferenced
     * without a null check on every path.
     */
    private static BasicType[] getArithmeticConversionRank(BasicType leftType, BasicType rightType) {
        // Floating types are tried from widest to narrowest, so the widest floating operand
        // decides, and a complex operand on either side turns that width complex. Example:
        // LONG_DOUBLE with FLOAT_COMPLEX fails this test, matches the next one, and isComplex
        // lifts the result to LONG_DOUBLE_COMPLEX.
        if ((leftType.equals(LONG_DOUBLE_COMPLEX)) || (rightType.equals(LONG_DOUBLE_COMPLEX))) {
            return new BasicType[] { LONG_DOUBLE_COMPLEX, LONG_DOUBLE_COMPLEX };
        } else if ((leftType.equals(LONG_DOUBLE)) || (rightType.equals(LONG_DOUBLE))) {
            if (isComplex(leftType) || isComplex(rightType)) {
                return new BasicType[] { LONG_DOUBLE_COMPLEX, LONG_DOUBLE_COMPLEX };
            }
            return new BasicType[] { LONG_DOUBLE, LONG_DOUBLE };
        } else if ((leftType.equals(DOUBLE_COMPLEX)) || (rightType.equals(DOUBLE_COMPLEX))) {
            return new BasicType[] { DOUBLE_COMPLEX, DOUBLE_COMPLEX };
        } else if ((leftType.equals(DOUBLE)) || (rightType.equals(DOUBLE))) {
            // Example: DOUBLE with FLOAT_COMPLEX lands here and gives DOUBLE_COMPLEX.
            if (isComplex(leftType) || isComplex(rightType)) {
                return new BasicType[] { DOUBLE_COMPLEX, DOUBLE_COMPLEX };
            }
            return new BasicType[] { DOUBLE, DOUBLE };
        } else if ((leftType.equals(FLOAT_COMPLEX)) || (rightType.equals(FLOAT_COMPLEX))) {
            return new BasicType[] { FLOAT_COMPLEX, FLOAT_COMPLEX };
        } else if ((leftType.equals(FLOAT)) || (rightType.equals(FLOAT))) {
            // Any non-floating operand paired with FLOAT, even UNSIGNED_LONG_LONG_INT, yields
            // FLOAT.
            return new BasicType[] { FLOAT, FLOAT };
        } else {
            // Equal ranks keep the left operand. CHAR and UNSIGNED_CHAR both report UCHAR, so a
            // pair of them takes whichever was passed first.
            if (leftType.getRanking() == rightType.getRanking()) {
                return new BasicType[] { leftType, leftType };
            } else {
                BasicType maxType;

                BasicType minType;

                if (leftType.getRanking() > rightType.getRanking()) {
                    maxType = leftType;
                    minType = rightType;
                } else {
                    maxType = rightType;
                    minType = leftType;
                }

                // Same signedness: the higher rank wins, e.g. SHORT_INT with LONG_INT gives
                // LONG_INT.
                if (isSameSigned(leftType, rightType)) {
                    return new BasicType[] { maxType, maxType };
                } else if (!maxType.isSigned()) {
                    return new BasicType[] { maxType, maxType };
                } else {
                    // Here maxType is signed and minType unsigned, and isCovered decides whether
                    // the signed type is taken to hold every value of the unsigned one.
                    // LONG_LONG_INT (11) with UNSIGNED_LONG_INT (10) is covered and stays
                    // LONG_LONG_INT.
                    if (isCovered(maxType, minType)) {
                        return new BasicType[] { maxType, maxType };
                    } else {
                        // When the lower type is not covered, the result is the unsigned
                        // counterpart of the larger type. UNSIGNED_INT is not in LONG_INT's list,
                        // so LONG_INT (9) with UNSIGNED_INT (8) gives UNSIGNED_LONG_INT.
                        BasicType newType = (BasicType) maxType.toSignInverseType();
                        return new BasicType[] { newType, newType };
                    }
                }
            }
        }
    }

    /**
     * Compares against the three complex constants with equals; isReal is not consulted.
     */
    private static boolean isComplex(BasicType type) {
        return type.equals(FLOAT_COMPLEX) || type.equals(DOUBLE_COMPLEX) || type.equals(LONG_DOUBLE_COMPLEX);
    }

    /**
     * BOOL, CHAR and VOID count as unsigned here because their isSigned returns false.
     */
    private static boolean isSameSigned(BasicType leftType, BasicType rightType) {
        return ((leftType.isSigned() && rightType.isSigned()) || (!leftType.isSigned() && !rightType.isSigned()));
    }

    /**
     * The parameter named unsignedType receives the lower-ranked operand, which the caller has
     * already found to be unsigned. The method returns true only for the pairs listed per signed
     * type. SIGNED_CHAR, and any signed type not listed, returns false, which makes the caller
     * switch to the sign-inverse type.
     */
    private static boolean isCovered(BasicType signedType, BasicType unsignedType) {
        if (signedType.equals(SIGNED_CHAR)) {
            return false;
        } else if (signedType.equals(SHORT_INT)) {
            return (unsignedType.equals(UNSIGNED_CHAR) || unsignedType.equals(CHAR) || unsignedType.equals(BOOL));
        } else if ((signedType.equals(INT)) || (signedType.equals(LONG_INT))) {
            return ((unsignedType.equals(UNSIGNED_SHORT_INT)) || (unsignedType.equals(UNSIGNED_CHAR))
                    || (unsignedType.equals(CHAR)) || (unsignedType.equals(BOOL)));
        } else if ((signedType.equals(LONG_LONG_INT))) {
            return (unsignedType.equals(UNSIGNED_SHORT_INT) || unsignedType.equals(UNSIGNED_CHAR)
                    || unsignedType.equals(UNSIGNED_INT) || unsignedType.equals(UNSIGNED_LONG_INT)
                    || unsignedType.equals(CHAR) || unsignedType.equals(BOOL));
        }

        return false;
    }

    /*
     * BasicType objects, shared among all occurrences
     */
    public static final BasicType BOOL = new BasicType() {
        @Override
        public String toString() {
            return "_Bool";
        }

        @Override
        public Type getPromotedType() {
            return BOOL;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isSigned() {
            return false;
        }

        @Override
        public Type toSignInverseType() {
            return this;
        }

        @Override
        public int getRanking() {
            return Ranking.BOOL.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * isCovered always returns false for SIGNED_CHAR. When it is the higher-ranked operand against
     * an unsigned one, the result becomes UNSIGNED_CHAR: with BOOL (rank 2 against 3) the pair
     * resolves to UNSIGNED_CHAR.
     */
    public static final BasicType SIGNED_CHAR = new BasicType() {
        @Override
        public String toString() {
            return "signed char";
        }

        @Override
        public Type getPromotedType() {
            return INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return UNSIGNED_CHAR;
        }

        @Override
        public int getRanking() {
            return Ranking.SCHAR.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * Rank 5. As the higher signed operand it covers UNSIGNED_CHAR, CHAR and BOOL, so SHORT_INT
     * with UNSIGNED_CHAR stays SHORT_INT.
     */
    public static final BasicType SHORT_INT = new BasicType() {
        @Override
        public String toString() {
            return "short int";
        }

        @Override
        public Type getPromotedType() {
            return INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return UNSIGNED_SHORT_INT;
        }

        @Override
        public int getRanking() {
            return Ranking.SHORT.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * Plain char is treated as unsigned and shares the UCHAR rank with UNSIGNED_CHAR, yet its sign
     * inverse is SIGNED_CHAR while UNSIGNED_CHAR's is CHAR.
     */
    public static final BasicType CHAR = new BasicType() {
        @Override
        public String toString() {
            return "char";
        }

        @Override
        public Type getPromotedType() {
            return INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return false;
        }

        @Override
        public Type toSignInverseType() {
            return SIGNED_CHAR;
        }

        @Override
        public int getRanking() {
            return Ranking.UCHAR.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * INT is the promotion target of the small integer constants. Against UNSIGNED_INT, ranked 8
     * above its 7, it loses and the result is UNSIGNED_INT.
     */
    public static final BasicType INT = new BasicType() {
        @Override
        public String toString() {
            return "int";
        }

        @Override
        public Type getPromotedType() {
            return INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return UNSIGNED_INT;
        }

        @Override
        public int getRanking() {
            return Ranking.INT.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * Its sign inverse, UNSIGNED_LONG_INT, is what getArithmeticConversionRank returns when
     * LONG_INT outranks an unsigned type it does not cover.
     */
    public static final BasicType LONG_INT = new BasicType() {
        @Override
        public String toString() {
            return "long int";
        }

        @Override
        public Type getPromotedType() {
            return LONG_INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return UNSIGNED_LONG_INT;
        }

        @Override
        public int getRanking() {
            return Ranking.LONG.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * The only signed type that isCovered treats as holding UNSIGNED_INT and UNSIGNED_LONG_INT.
     */
    public static final BasicType LONG_LONG_INT = new BasicType() {
        @Override
        public String toString() {
            return "long long int";
        }

        @Override
        public Type getPromotedType() {
            return LONG_LONG_INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return UNSIGNED_LONG_LONG_INT;
        }

        @Override
        public int getRanking() {
            return Ranking.LLONG.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * It has the same rank as CHAR, so mixing the two takes the left operand. Its sign inverse is
     * CHAR, not SIGNED_CHAR.
     */
    public static final BasicType UNSIGNED_CHAR = new BasicType() {
        @Override
        public String toString() {
            return "unsigned char";
        }

        @Override
        public Type getPromotedType() {
            return INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return false;
        }

        @Override
        public Type toSignInverseType() {
            return CHAR;
        }

        @Override
        public int getRanking() {
            return Ranking.UCHAR.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * Unsigned short promotes to INT, like signed short.
     */
    public static final BasicType UNSIGNED_SHORT_INT = new BasicType() {
        @Override
        public String toString() {
            return "unsigned short int";
        }

        @Override
        public Type getPromotedType() {
            return INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return false;
        }

        @Override
        public Type toSignInverseType() {
            return SHORT_INT;
        }

        @Override
        public int getRanking() {
            // Rank 6 puts it above SHORT_INT and below INT, so INT with an unsigned short resolves
            // through isCovered to INT.
            return Ranking.USHORT.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * Rank 8, one above INT, so it wins any pairing with INT or a lower rank.
     */
    public static final BasicType UNSIGNED_INT = new BasicType() {
        @Override
        public String toString() {
            return "unsigned int";
        }

        @Override
        public Type getPromotedType() {
            return UNSIGNED_INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return false;
        }

        @Override
        public Type toSignInverseType() {
            return INT;
        }

        @Override
        public int getRanking() {
            return Ranking.UINT.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * Rank 10 puts it above LONG_INT but below LONG_LONG_INT, which covers it.
     */
    public static final BasicType UNSIGNED_LONG_INT = new BasicType() {
        @Override
        public String toString() {
            return "unsigned long int";
        }

        @Override
        public Type getPromotedType() {
            return UNSIGNED_LONG_INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return false;
        }

        @Override
        public Type toSignInverseType() {
            return LONG_INT;
        }

        @Override
        public int getRanking() {
            return Ranking.ULONG.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * It has the highest rank (12) and is unsigned, so every integer pairing that includes it
     * resolves to it.
     */
    public static final BasicType UNSIGNED_LONG_LONG_INT = new BasicType() {
        @Override
        public String toString() {
            return "unsigned long long int";
        }

        @Override
        public Type getPromotedType() {
            return UNSIGNED_LONG_LONG_INT;
        }

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isSigned() {
            return false;
        }

        @Override
        public Type toSignInverseType() {
            return LONG_LONG_INT;
        }

        @Override
        public int getRanking() {
            return Ranking.ULLONG.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * The floating constants report isSigned true, invert to themselves and carry the UNDEFINED
     * rank. getArithmeticConversionRank decides them before reading any rank.
     */
    public static final BasicType FLOAT = new BasicType() {
        @Override
        public String toString() {
            return "float";
        }

        @Override
        public Type getPromotedType() {
            return FLOAT;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return this;
        }

        @Override
        public int getRanking() {
            return Ranking.UNDEFINED.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * Outranks FLOAT and FLOAT_COMPLEX, and turns complex when paired with FLOAT_COMPLEX.
     */
    public static final BasicType DOUBLE = new BasicType() {
        @Override
        public String toString() {
            return "double";
        }

        @Override
        public Type getPromotedType() {
            return DOUBLE;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return this;
        }

        @Override
        public int getRanking() {
            return Ranking.UNDEFINED.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * The widest real floating type; paired with any complex constant it yields
     * LONG_DOUBLE_COMPLEX.
     */
    public static final BasicType LONG_DOUBLE = new BasicType() {
        @Override
        public String toString() {
            return "long double";
        }

        @Override
        public Type getPromotedType() {
            return LONG_DOUBLE;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return this;
        }

        @Override
        public int getRanking() {
            return Ranking.UNDEFINED.ordinal();
        }

        @Override
        public boolean isReal() {
            return true;
        }
    };

    /**
     * Complex types report isReal false, and getArithmeticConversionRank checks for them by
     * identity alongside the real floating types.
     */
    public static final BasicType FLOAT_COMPLEX = new BasicType() {
        @Override
        public String toString() {
            return "float _Complex";
        }

        @Override
        public Type getPromotedType() {
            return FLOAT_COMPLEX;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return this;
        }

        @Override
        public int getRanking() {
            return Ranking.UNDEFINED.ordinal();
        }

        @Override
        public boolean isReal() {
            return false;
        }
    };

    /**
     * Chosen over FLOAT and FLOAT_COMPLEX, but yields to LONG_DOUBLE, which combines with it into
     * LONG_DOUBLE_COMPLEX.
     */
    public static final BasicType DOUBLE_COMPLEX = new BasicType() {
        @Override
        public String toString() {
            return "double _Complex";
        }

        @Override
        public Type getPromotedType() {
            return DOUBLE_COMPLEX;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return this;
        }

        @Override
        public int getRanking() {
            return Ranking.UNDEFINED.ordinal();
        }

        @Override
        public boolean isReal() {
            return false;
        }
    };

    /**
     * Any operation with this operand resolves to it, whatever the other side, through the first
     * test in getArithmeticConversionRank.
     */
    public static final BasicType LONG_DOUBLE_COMPLEX = new BasicType() {
        @Override
        public String toString() {
            return "long double _Complex";
        }

        @Override
        public Type getPromotedType() {
            return LONG_DOUBLE_COMPLEX;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isSigned() {
            return true;
        }

        @Override
        public Type toSignInverseType() {
            return this;
        }

        @Override
        public int getRanking() {
            return Ranking.UNDEFINED.ordinal();
        }

        @Override
        public boolean isReal() {
            return false;
        }
    };

    /**
     * VOID has rank 1, isSigned false and both isInteger and isReal false. processBasicType
     * returns it only when no earlier keyword matched.
     */
    public static final BasicType VOID = new BasicType() {
        @Override
        public String toString() {
            return "void";
        }

        @Override
        public Type getPromotedType() {
            return VOID;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isSigned() {
            return false;
        }

        @Override
        public Type toSignInverseType() {
            return this;
        }

        @Override
        public int getRanking() {
            return Ranking.VOID.ordinal();
        }

        @Override
        public boolean isReal() {
            return false;
        }
    };
}
