/*
 * Works out, for each kind of C expression, the type it takes on with respect to one tracked
 * token, and records each result as an INFO-level ITCChangeObject keyed by that expression. Each
 * process method builds an entry for its own node, calls ITCChangeObject.findCast on some or all
 * of its operands with the same tracked token, and merges the sets that come back. A parent then
 * fetches an operand's entry from the merged set with ChangeObject.findChange, keyed by the
 * operand expression. When operands are assigned, compared or combined, the side holding the
 * tracked token is found by matching token text, and the type of one side is chosen for the
 * parent. The tracked token sits in a field that setToken can replace, and every findCast call
 * made here passes it on.
 */
package org.selverio.internal.core.transformation.c.sopt.aic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.BasicType;
import org.selverio.internal.core.transformation.c.analysis.type.DefinedType;
import org.selverio.internal.core.transformation.c.analysis.type.EllipsisType;
import org.selverio.internal.core.transformation.c.analysis.type.FunctionType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject.ModificationType;
import org.selverio.internal.core.transformation.c.sopt.change.ITCChangeObject;
import org.selverio.internal.core.transformation.c.syntax.ICExpressionProcessor;
import org.selverio.internal.core.transformation.c.syntax.generated.CArrayAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CAssignmentExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CBinaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCastExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCommaExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CCompoundStatementExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CConstantExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CDefinedExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CElementAccessExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CIdentifierExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPostfixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CPrefixUnaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CSizeofExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CStringLiteralExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CTernaryExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Expression processor whose result is the set of change entries found for a node. Handlers either
 * return an empty set or return null when they find nothing, and callers here check for null
 * before merging.
 */
public class TypeCastComputerForEmpiricalStudy implements ICExpressionProcessor<HashSet<ChangeObject>, TypeCastException> {

	/**
	 * Token whose text marks the variable being examined. Matching is by spelling only, so any
	 * token with the same text counts as a hit, wherever it is declared.
	 */
	private Token             tokenChecked;
	private long SMALL_RANGE = 50;
	/**
	 * followNameBinding compares its int argument with these ordinals. OUTGOING (ordinal 0) looks
	 * up declarations and any other value looks up references.
	 */
	private enum Direction{OUTGOING, INCOMING}
	
	/**
	 * The token given here is used by every findCast call this instance makes until setToken
	 * replaces it.
	 */
	public TypeCastComputerForEmpiricalStudy(Token newToken)
	{
		this.tokenChecked = newToken;
	}
	public Token getToken()
	{
		return this.tokenChecked;
	}
	/**
	 * Swapping the token lets one instance be reused. Any later process call then matches operands
	 * against the new token's text.
	 */
	public void setToken(Token newToken)
	{
		this.tokenChecked = newToken;
	}
	@Override
	public HashSet<ChangeObject> process(CArrayAccessExpression expr) throws TypeCastException
	{
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		Type type = Type.unqualifiedTypeOf(Type.of(expr));
		// A null type means the type is unknown, so no entry is made for this node, but the
		// subscript is still searched.
		if(type != null)
		{
			// An element that is itself an array is recorded as a pointer type, so parents compare
			// pointer forms and not array forms.
			type = convertToPointer(type);
			// Something is factually computed
			ITCChangeObject change = new ITCChangeObject();
			change.setCastType(type);
			change.setResultingCastType(type);
			change.setExpression(expr);
			change.setModification(ModificationType.INFO);
			changes.add(change);				
		}
		HashSet<ChangeObject> subscriptChanges = ITCChangeObject.findCast(expr.getSubscript(), this.tokenChecked);
		if(subscriptChanges != null)
		{
			changes.addAll(subscriptChanges);
		}
		return changes;
	
	}
	@Override
	public HashSet<ChangeObject> process(CAssignmentExpression expr) throws TypeCastException
	{
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		ITCChangeObject leftChange    = null;
		ITCChangeObject rightChange   = null;
		HashSet<ChangeObject> leftChanges = ITCChangeObject.findCast(expr.getUnaryExpression(), this.tokenChecked);
		HashSet<ChangeObject> rightChanges = ITCChangeObject.findCast(expr.getAssignmentExpression(), this.tokenChecked);
		// Both statements are factually computed
		if(leftChanges != null && rightChanges != null && !leftChanges.isEmpty() && !rightChanges.isEmpty())
		{
			// Each side's own entry is looked up by its expression; if either lookup fails, no
			// entry is made for the assignment, though both operand sets are still merged below.
			leftChange  = (ITCChangeObject) ChangeObject.findChange(leftChanges, expr.getUnaryExpression());
			rightChange = (ITCChangeObject) ChangeObject.findChange(rightChanges, expr.getAssignmentExpression());
			// The right side's resulting type is checked for null before its string form is passed
			// to isMatchingType.
			if(leftChange != null && rightChange != null && rightChange.getResultingCastType() != null)
			{
				// If the types differ, the side without the checked token gives the resulting type
				if(!IntegerHierarchy.getInstance().isMatchingType(leftChange.getResultingCastType().toString(), 
						rightChange.getResultingCastType().toString()))
				{
					ITCChangeObject change = new ITCChangeObject();
					// Scans every token of the left operand and stops at the first one whose text
					// equals the tracked token's text.
					Iterator<Token> i = expr.getUnaryExpression().findAllTokens().iterator();
					boolean tokenInLeftSide = false;
					while(i.hasNext())
					{
						if(i.next().getText().equals(this.tokenChecked.getText()))
						{
							tokenInLeftSide = true;
							break;
						}
					}
					// With x tracked, in x = y where the two sides' types fail to match, y's
					// resulting type is recorded. With y tracked, x's type is recorded instead.
					if(tokenInLeftSide)
					{
						change.setCastType(rightChange.getResultingCastType());
						change.setResultingCastType(rightChange.getResultingCastType());
						change.setModification(ModificationType.INFO);
						change.setExpression(expr);
						changes.add(change);					
					}
					else
					{
						change.setCastType(leftChange.getResultingCastType());
						change.setResultingCastType(leftChange.getResultingCastType());
						change.setModification(ModificationType.INFO);
						change.setExpression(expr);
						changes.add(change);				
					}
				}
				else
				{
					// When isMatchingType reports a match, the left side's type is recorded
					// without checking where the token is.
					ITCChangeObject change = new ITCChangeObject();
					change.setCastType(leftChange.getResultingCastType());
					change.setResultingCastType(leftChange.getResultingCastType());
					change.setModification(ModificationType.INFO);
					change.setExpression(expr);
					changes.add(change);					
				}
			}
			// Operand entries are merged whether or not an entry was made for the assignment
			// itself.
			changes.addAll(leftChanges);
			changes.addAll(rightChanges);
			ITCChangeObject change = new ITCChangeObject();			
		}
		//Assignment can change both the type on the left, and the type on the right
		if(!changes.isEmpty())
			return changes;		
		return null;
	}
	@Override
	public HashSet<ChangeObject> process(CBinaryExpression expr) throws TypeCastException
	{		
		if(expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN) || 
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN) ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN_EQUALS) ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN_EQUALS) ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_EQUALS_EQUALS) ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_EXCLAMATION_EQUALS))
			return processComparison(expr);
		if(expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PLUS)  ||
		   expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_HYPHEN) ||
		   expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_ASTERISK)  ||
		   expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_SLASH) ||
		   expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_PERCENT))
			return processArithmetic(expr);
		// Shift and bitwise operators, tilde included, go to a handler that records only the whole
		// expression's type.
		if(	expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_GREATERTHAN_GREATERTHAN) || 
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_LESSTHAN_LESSTHAN)     ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_TILDE) 				   ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_AMPERSAND)   		   ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_VBAR)				   ||
				expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_CARET))
			return processBinaryOperatorExpression(expr);
		if( expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_AMPERSAND_AMPERSAND) ||
				 expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_VBAR_VBAR)  )
			return processBooleanBinaryExpression(expr);
		//TODO: Update with rest of types of operators
		return null;
	}
	/**
	 * Records Type.of for the whole expression even when it is null, without array-to-pointer
	 * conversion. Operands are not searched, so no nested entries come back from this path.
	 */
	private HashSet<ChangeObject> processBinaryOperatorExpression(CBinaryExpression expr)
	{
		Type type = Type.unqualifiedTypeOf(Type.of(expr));
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		ITCChangeObject change = new ITCChangeObject();
		change.setCastType(type);
		change.setResultingCastType(type);
		change.setExpression(expr);
		change.setModification(ModificationType.INFO);
		changes.add(change);				
		return changes;
	}
	/**
	 * For && and ||, the type follows the operand that contains the tracked token, unlike
	 * assignment and comparison, which take the other side. With x tracked, (x && y) records x's
	 * operand type. Only that operand's changes are merged, and an entry for the whole expression
	 * is added even when its type is null.
	 */
	private HashSet<ChangeObject> processBooleanBinaryExpression(CBinaryExpression expr)
	{		
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		// Only identifier nodes of the left operand are checked here, not every token. A name
		// appearing in some other kind of node does not count as being on the left.
		Iterator<CIdentifierExpression> leftSideIter = expr.getLhs().collectAll(CIdentifierExpression.class).iterator();
		boolean tokenInLeftSide = false;
		while(leftSideIter.hasNext())
		{
			CIdentifierExpression ident = leftSideIter.next();
			if(ident.getIdentifier().getText().equals(this.tokenChecked.getText()))
			{
				tokenInLeftSide = true;
				break;
			}
		}
		Type expressionType = null;
		if(tokenInLeftSide)
		{
			HashSet<ChangeObject> leftChanges = ITCChangeObject.findCast(expr.getLhs(), this.tokenChecked);
			if(leftChanges == null)
			{
				System.out.println("Used for debugging");
				// findCast is retried once with the same arguments. If it is null again, no type
				// is taken from that side, as in the right-hand branch when its result is null.
				leftChanges = ITCChangeObject.findCast(expr.getLhs(), this.tokenChecked);
			}
			// Without a change keyed by the operand expression itself, the type stays null.
			expressionType = resultingTypeOf(leftChanges, expr.getLhs());
			if(leftChanges != null)
				changes.addAll(leftChanges);
		}
		else
		{
			HashSet<ChangeObject> rightChanges = ITCChangeObject.findCast(expr.getRhs(), this.tokenChecked);
			expressionType = resultingTypeOf(rightChanges, expr.getRhs());
			if(rightChanges != null)
				changes.addAll(rightChanges);
		}
		ITCChangeObject change = new ITCChangeObject();
		change.setCastType(expressionType);
		change.setResultingCastType(expressionType);
		change.setExpression(expr);
		change.setModification(ModificationType.INFO);
		changes.add(change);		
		return changes;
	}
	/**
	 * Returns the resulting cast type of the entry keyed by key, or null when the set is null or
	 * holds no such entry.
	 */
	private Type resultingTypeOf(HashSet<ChangeObject> changes, ICExpression key)
	{
		if(changes == null)
			return null;
		ITCChangeObject change = (ITCChangeObject)ChangeObject.findChange(changes, key);
		return change == null ? null : change.getResultingCastType();
	}
	/**
	 * Gives an arithmetic expression the type of the operand facing the tracked variable. Returns
	 * null when nothing was gathered.
	 */
	private HashSet<ChangeObject> processArithmetic(CBinaryExpression expr)
	{
		if(expr.toString().contains("(inlen * max_growth) / 100"))
		{
			System.out.println("Stopping here for debugging");
		}
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		Type resultType = Type.unqualifiedTypeOf(Type.of(expr));
		// Both operands are searched before any decision, so the merge below can include their
		// entries.
		HashSet<ChangeObject> leftChanges = ITCChangeObject.findCast(expr.getLhs(), this.tokenChecked);
		HashSet<ChangeObject> rightChanges = ITCChangeObject.findCast(expr.getRhs(), this.tokenChecked);
		
		// An entry for the whole expression is made only when its own type is known and both sides
		// returned sets.
		if(resultType != null && leftChanges != null && rightChanges != null)
		{
			ITCChangeObject change = new ITCChangeObject();
			//Handle (x % something)
			// If the left side is the variable we're examining, we use the type of the right side
			if(expr.getLhs().getClass().equals(CIdentifierExpression.class) && 
					((CIdentifierExpression)expr.getLhs()).getIdentifier().getText().equals(this.tokenChecked.getText()))
			{
				ITCChangeObject rightChange = (ITCChangeObject) ChangeObject.findChange(rightChanges, expr.getRhs());
				// Falls back to the whole expression's type when the right operand has no entry of
				// its own.
				Type rightType = rightChange != null ? rightChange.getResultingCastType() : resultType;
				change.setCastType(rightType);
				change.setResultingCastType(rightType);
			}
			//Handle (something % x)
			// If the right side is x, we use the type of the left side
			else if(expr.getRhs().getClass().equals(CIdentifierExpression.class) &&
					((CIdentifierExpression)expr.getRhs()).getIdentifier().getText().equals(this.tokenChecked.getText()))
			{
				 ITCChangeObject leftChange = (ITCChangeObject) ChangeObject.findChange(leftChanges, expr.getLhs());
				 Type leftType = leftChange != null ? leftChange.getResultingCastType() : resultType;
				 change.setCastType(leftType);
				 change.setResultingCastType(leftType);
			}
			//If the left or right side is an expression including x (i.e.: arr[x])
			else
			{
					// When neither operand is the bare tracked identifier, as in arr[x] * 2, the
					// whole expression's type is recorded.
					change.setCastType(resultType);
					change.setResultingCastType(resultType);
			}
			change.setModification(ModificationType.INFO);
			change.setExpression(expr);
			changes.add(change);				
		}

		// Operand entries are merged only when both sides returned sets; if one side returned
		// null, the other side's entries are dropped too.
		if(leftChanges != null && rightChanges != null)
		{
			changes.addAll(leftChanges);
			changes.addAll(rightChanges);
		}
		if(!changes.isEmpty())
			return changes;		
		return null;
	}
	private HashSet<ChangeObject> processComparison(CBinaryExpression expr)
	{
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		ITCChangeObject leftChange    = null;
		ITCChangeObject rightChange   = null;
		HashSet<ChangeObject> leftChanges = ITCChangeObject.findCast(expr.getLhs(), this.tokenChecked);
		HashSet<ChangeObject> rightChanges = ITCChangeObject.findCast(expr.getRhs(), this.tokenChecked);
		// Both statements are factually computed
		if(leftChanges != null && rightChanges != null && (!leftChanges.isEmpty()) && (!rightChanges.isEmpty()))
		{
			leftChange  = (ITCChangeObject) ChangeObject.findChange(leftChanges, expr.getLhs());
			rightChange = (ITCChangeObject) ChangeObject.findChange(rightChanges, expr.getRhs());
			if(leftChange != null && rightChange != null)
			{
				Type leftType = leftChange.getResultingCastType();
				Type rightType = rightChange.getResultingCastType();
				ITCChangeObject change;
				// Either way a fresh INFO entry is created; the type it records is chosen below by
				// operand shape, not by this match.
				if(leftType != null && rightType != null && IntegerHierarchy.getInstance().isMatchingType(leftType.toString(), 
						rightType.toString()))
				{
					change = new ITCChangeObject();
					change.setModification(ModificationType.INFO);
				}
				else
				{
						change = new ITCChangeObject();
						change.setModification(ModificationType.INFO);
				}
				//Examples: (x > 10) or (10 < x)
				if(expr.getRhs() instanceof CConstantExpression)
				{
					change.setExpression(expr);
					change.setCastType(rightType);
					change.setResultingCastType(rightType);
				}
				else if (expr.getLhs() instanceof CConstantExpression)
				{
					change.setExpression(expr);
					change.setCastType(leftType);
					change.setResultingCastType(leftType);
				}
				else
				{
					// With no constant involved, the tokens of the left operand are scanned for
					// the tracked text, and the type of the other side is recorded.
					Iterator<Token> i = expr.getLhs().findAllTokens().iterator();
					boolean tokenInLeftSide = false;
					while(i.hasNext())
					{
						if(i.next().getText().equals(this.tokenChecked.getText()))
						{
							tokenInLeftSide = true;
							break;
						}
					}
					if(tokenInLeftSide)
					{
						change.setExpression(expr);
						change.setCastType(rightType);
						change.setResultingCastType(rightType);
					}
					else
					{
						change.setExpression(expr);
						change.setCastType(leftType);
						change.setResultingCastType(leftType);
					}
				}
				changes.add(change);
			}
			// Operand entries are merged even when one of the two lookups failed and no comparison
			// entry was made.
			changes.addAll(leftChanges);
			changes.addAll(rightChanges);
		}
		if(!changes.isEmpty())
			return changes;		
		return null;
	}

	@Override
	public HashSet<ChangeObject> process(CCastExpression expr) throws TypeCastException
	{
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		HashSet<ChangeObject> changesInside = null;
		Type innerType = Type.unqualifiedTypeOf(Type.of(expr.getCastExpression()));
		innerType = convertToPointer(innerType);
		ITCChangeObject info_change = new ITCChangeObject();
		info_change.setExpression(expr);
		info_change.setCastType(innerType);
		info_change.setResultingCastType(innerType);
		info_change.setModification(ModificationType.INFO);
		changes.add(info_change);
		changesInside = ITCChangeObject.findCast(expr.getCastExpression(), this.tokenChecked);
		if(changesInside != null)
			changes.addAll(changesInside);
		return changes;
	}
	@Override
	public HashSet<ChangeObject> process(CCommaExpression expr) throws TypeCastException
	{
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		HashSet<ChangeObject> leftChanges = ITCChangeObject.findCast(expr.getLhs(), this.tokenChecked);
		if(leftChanges != null)
		{
			changes.addAll(leftChanges);
		}
		HashSet<ChangeObject> rightChanges = ITCChangeObject.findCast(expr.getRhs(), this.tokenChecked);
		if(rightChanges != null)
		{
			changes.addAll(rightChanges);
		}	
		// Tokens are matched by their trimmed toString form here, not by getText as in the other
		// handlers.
		Iterator<Token> tokenIter = expr.getLhs().collectAll(Token.class).iterator();
		boolean inLeftSide = false;
		while(tokenIter.hasNext())
		{
			Token tok = tokenIter.next();
			if(tok.toString().trim().equals(this.tokenChecked.toString().trim()))
			{
				inLeftSide = true;
				break;
			}
		}
		ITCChangeObject previousChange;
		if(inLeftSide)
		{
			// If the chosen side's findCast returned null, or findChange finds no entry,
			// previousChange is null and no change is recorded for the comma expression.
			previousChange = leftChanges == null ? null : (ITCChangeObject)ChangeObject.findChange(leftChanges, expr.getLhs());
		}
		else
			previousChange = rightChanges == null ? null : (ITCChangeObject)ChangeObject.findChange(rightChanges, expr.getRhs());
		if(previousChange != null)
		{
			ITCChangeObject info_change = new ITCChangeObject();
			info_change.setExpression(expr);
			info_change.setCastType(previousChange.getResultingCastType());
			info_change.setResultingCastType(previousChange.getResultingCastType());
			info_change.setModification(ModificationType.INFO);
			changes.add(info_change);
		}
		return changes;
	}

	@Override
	public HashSet<ChangeObject> process(CCompoundLiteralExpression expr) throws TypeCastException
	{
		return null;
	}
	@Override
	public HashSet<ChangeObject> process(CCompoundStatementExpression expr) throws TypeCastException
	{
		return processSimpleExpression(expr);
	}
	@Override
	public HashSet<ChangeObject> process(CConstantExpression expr) throws TypeCastException
	{
		return processSimpleExpression(expr);
	}
	@Override
	public HashSet<ChangeObject> process(CElementAccessExpression expr) throws TypeCastException 
	{
		return processSimpleExpression(expr);
	}
	@Override
	public HashSet<ChangeObject> process(CFunctionCallExpression expr) throws TypeCastException
	{
		String funcName = expr.getFunction().toString();
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		ITCChangeObject change = new ITCChangeObject();
		change.setExpression(expr);
		change.setCastType(Type.of(expr));
		change.setResultingCastType(Type.of(expr));
		change.setModification(ModificationType.INFO);
		changes.add(change);
		return changes;
	}

	/**
	 * Identifiers are typed from their own Type.of through processSimpleExpression.
	 */
	@Override
	public HashSet<ChangeObject> process(CIdentifierExpression expr) throws TypeCastException
	{
		//TODO: I need to figure out if I want to make Token available with this to be able to do
		//dependencies of previous change.
		return processSimpleExpression(expr);
	}

	@Override
	public HashSet<ChangeObject> process(CPostfixUnaryExpression expr) throws TypeCastException
	{
		return processSimpleExpression(expr);
	}

	@Override
	public HashSet<ChangeObject> process(CPrefixUnaryExpression expr) throws TypeCastException
	{
		//Handle !
		if(expr.getOperator().getTerminal().equals(InternalCParser.Terminal.LITERAL_STRING_EXCLAMATION))
		{
			HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
			HashSet<ChangeObject> subExpressionChanges = ITCChangeObject.findCast(expr.getSubexpression(), this.tokenChecked);
			ITCChangeObject subExpressionChange;
			if(subExpressionChanges != null)
			{
				subExpressionChange = (ITCChangeObject)ChangeObject.findChange(subExpressionChanges, expr.getSubexpression());
				ITCChangeObject info_change = new ITCChangeObject();
				info_change.setExpression(expr);
				info_change.setCastType(BasicType.INT);
				info_change.setResultingCastType(BasicType.INT);
				info_change.setModification(ModificationType.INFO);
				changes.add(info_change);
				changes.addAll(subExpressionChanges);
			}

			return changes;
		}
		// Other prefix operators are typed from the whole expression alone, with no search of the
		// operand.
		return processSimpleExpression(expr);

	}

	@Override
	public HashSet<ChangeObject> process(CSizeofExpression expr) throws TypeCastException
	{
		return processSimpleExpression(expr);
	}

	@Override
	public HashSet<ChangeObject> process(CStringLiteralExpression expr) throws TypeCastException
	{
		return null;
	}

	@Override
	public HashSet<ChangeObject> process(CTernaryExpression expr) throws TypeCastException
	{
		HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
		// The conditional expression is typed as a whole. The condition and both branches are
		// searched for nested changes.
		Type type = Type.unqualifiedTypeOf(Type.of(expr));
		if(type != null)
		{
			type = convertToPointer(type);
			// Something is factually computed
			ITCChangeObject change = new ITCChangeObject();
			change.setCastType(type);
			change.setResultingCastType(type);
			change.setExpression(expr);
			change.setModification(ModificationType.INFO);
			changes.add(change);				
		}
		// All three operands are merged into one HashSet, so entries that are equal by
		// ChangeObject's equals and hashCode are kept only once.
		for(ICExpression operand : new ICExpression[] {expr.getTestExpression(), expr.getThenExpression(), expr.getElseExpression()})
		{
			HashSet<ChangeObject> subscriptChanges = ITCChangeObject.findCast(operand, this.tokenChecked);
			if(subscriptChanges != null)
			{
				changes.addAll(subscriptChanges);
			}
		}
		return changes;
	
	}

	@Override
	public HashSet<ChangeObject> process(CDefinedExpression expr)
	{
		throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
	}

	/**
	 * An array type becomes its element type wrapped in one pointer, plus one more pointer for
	 * each further dimension. Dimensions of length 2, as in int[3][4], give two pointer levels
	 * around the element type. An empty dimension array still gives one level, and types that are
	 * not arrays pass through unchanged.
	 */
	private Type convertToPointer(Type type)
	{
		if(type instanceof ArrayType)
		{
			int[] dimensions = ((ArrayType) type).getDimensions();
			Type innerType = ((ArrayType) type).getElementType();
			Type pointerType = new PointerType(innerType);
			for(int i = 0; i < dimensions.length - 1; i++)
			{
				pointerType = new PointerType(pointerType);
			}
			return pointerType;
		}
		else
		{
			return type;
		}		
	}

	/**
	 * Shared by the handlers that type a node only by itself. It converts arrays to pointers and
	 * unwraps a DefinedType once through getType, then returns a one-entry set.
	 */
	private HashSet<ChangeObject> processSimpleExpression(ICExpression expr)
	{
		Type type = Type.unqualifiedTypeOf(Type.of(expr));
		if(type != null)
		{
			type = convertToPointer(type);
			if(type instanceof DefinedType)
				type = ((DefinedType)type).getType();
			HashSet<ChangeObject> changes = new HashSet<ChangeObject>();
			ITCChangeObject change = new ITCChangeObject();
			change.setCastType(type);
			change.setResultingCastType(type);
			change.setExpression(expr);
			change.setModification(ModificationType.INFO);
			changes.add(change);
			return changes;
			
		}
		//Type of the expression is unknown, so we return null.
		return null;
	}

	/**
	 * Turns the name-binding lookup for passedToken into AST tokens via getASTNode. A null lookup
	 * result gives an empty list, not null.
	 */
	private ArrayList<Token> followNameBinding(Token passedToken, int direction)
	{
		CVPG vpg = CVPG.getInstance();
		Iterable<CTokenRef> tokenRefs = null;
		ArrayList<Token> tokens = new ArrayList<Token>();
		vpg.getTokenRef(passedToken);
		// The int is compared with OUTGOING's ordinal, so passing Direction.INCOMING.ordinal() or
		// any other number selects references.
		if(direction == Direction.OUTGOING.ordinal())
			tokenRefs = NameBinding.findDeclaration(passedToken);
		else
			tokenRefs = NameBinding.findReferences(passedToken);
		if(tokenRefs != null)
		{
			for(CTokenRef tokenRef:tokenRefs)
			{
				tokens.add(tokenRef.getASTNode());
			}
		}
		return tokens;
	}
	/**
	 * True as soon as any declared parameter is an EllipsisType. A null or empty parameter list
	 * gives false.
	 */
	public boolean containsEllipsis(FunctionType ftype)
	{
		ArrayList<Type> parameters = ftype.getParameters();
		if(parameters != null)
		{
			for(Type parameter:parameters)
				if(parameter instanceof EllipsisType)
					return true;
		}
		return false;
	}
}
