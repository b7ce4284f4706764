/*
 * Works out, for one C expression tree, which type a tracked token should take, by returning a set
 * of ChangeObject records from a handler for each expression kind. Most handlers record the
 * expression's own type as an INFO change, with array types turned into pointers, and call
 * ITCChangeObject.findCast with the same token on sub-expressions to merge their records.
 * Assignments and comparisons look up the records of their two sides with ChangeObject.findChange
 * and compare the types through IntegerHierarchy. Function calls compare the declared parameter
 * type with the token's declared type, giving TYPECHANGE or NOTYPECHANGE. The tracked token is the
 * only shared state, and it is matched by its text.
 */
package org.selverio.internal.core.transformation.c.sopt.aic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import org.selverio.internal.core.transformation.c.analysis.name.NameBinding;
import org.selverio.internal.core.transformation.c.analysis.type.ArrayType;
import org.selverio.internal.core.transformation.c.analysis.type.DefinedType;
import org.selverio.internal.core.transformation.c.analysis.type.EllipsisType;
import org.selverio.internal.core.transformation.c.analysis.type.FunctionType;
import org.selverio.internal.core.transformation.c.analysis.type.PointerType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.sopt.aic.intdata.IntegerHierarchy;
import org.selverio.internal.core.transformation.c.sopt.change.ChangeObject;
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
import org.selverio.internal.core.transformation.c.syntax.generated.IASTListNode;
import org.selverio.internal.core.transformation.c.syntax.generated.ICExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser.Terminal;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

/**
 * Several overloads return null when they have nothing to record, while others always return a
 * set, so callers must check for null before merging.
 */
public class TypeCastComputer implements ICExpressionProcessor<HashSet<ChangeObject>, TypeCastException>{

  /**
   * Only followNameBinding uses this, receiving it as an int and comparing with OUTGOING's
   * ordinal, so reordering the constants would swap declaration lookup and reference lookup.
   */
  private enum Direction {
    OUTGOING, INCOMING;
  };

  /**
   * Every comparison against this token uses getText, so any token with the same spelling counts
   * as a match, whatever its scope; it is also passed unchanged to each findCast call so nested
   * expressions look for the same token.
   */
  private Token tokenChecked;

  public TypeCastComputer(Token newToken) {
    tokenChecked = newToken;
  }

  public Token getToken() {
    return tokenChecked;
  }

  /**
   * Only calls made after this see the new token; records already returned keep the types chosen
   * for the old one.
   */
  public void setToken(Token newToken) {
    tokenChecked = newToken;
  }

  /**
   * Records the type of the access result, not of the array operand, and searches only the
   * subscript, so changes inside the array operand are not reported from here. Never returns null:
   * with no type and no subscript changes the result is an empty set.
   */
  @Override
  public HashSet<ChangeObject> process(CArrayAccessExpression expr) throws TypeCastException {
    HashSet<ChangeObject> changes = new HashSet<>();

    Type type = Type.unqualifiedTypeOf(Type.of(expr));
    if( type != null) {
      // Indexing a two-dimensional array gives an array-typed result, which is recorded as a
      // pointer.
      type = convertToPointer(type);

      ITCChangeObject change = new ITCChangeObject();
      change.setCastType(type);
      change.setResultingCastType(type);
      change.setExpression(expr);
      change.setModification(ChangeObject.ModificationType.INFO);

      changes.add(change);

    }

    // findCast may return null, hence the check before merging.
    HashSet<ChangeObject> subscriptChanges = ITCChangeObject.findCast(expr.getSubscript(), tokenChecked);
    if( subscriptChanges!= null){
    changes.addAll(subscriptChanges);
    }

    return changes;
  }

  /**
   * Decides which side's type the tracked token should follow. Returns null exactly when either
   * side's search gives null or an empty set, since the block below always adds at least the INFO
   * record.
   */
  @Override
  public HashSet<ChangeObject> process(CAssignmentExpression expr) throws TypeCastException {
    HashSet<ChangeObject> changes = new HashSet<>();

    ITCChangeObject leftChange = null;
    ITCChangeObject rightChange = null;
    // findChange below picks from each set the record made for that side's own expression.
    HashSet<ChangeObject> leftChanges =  ITCChangeObject.findCast(expr.getUnaryExpression(), tokenChecked);
    HashSet<ChangeObject> rightChanges = ITCChangeObject.findCast(expr.getAssignmentExpression(), tokenChecked);

    if( leftChanges != null){
      System.out.println(!leftChanges.isEmpty());
    }
    System.out.println(rightChanges!=null);
    if( rightChanges != null){
      System.out.println(!rightChanges.isEmpty());
    }


      // Unless both sides yield at least one change, nothing is kept, and changes found on only
      // one side are dropped.
      if(leftChanges != null && rightChanges != null && !leftChanges.isEmpty() && !rightChanges.isEmpty()){

      leftChange =  (ITCChangeObject) ChangeObject.findChange(leftChanges, expr.getUnaryExpression());
      rightChange = (ITCChangeObject) ChangeObject.findChange(rightChanges, expr.getAssignmentExpression());

      // When a side has no record of its own, or the right type is missing, no comparison record
      // is made, but the side changes and the INFO record below are still added.
      if(leftChange != null && rightChange != null && rightChange.getResultingCastType() != null){

        // Types are compared by their printed names, so the decision rests on toString output
        // rather than on Type objects.
        if(!IntegerHierarchy.getInstance().isMatchingType(leftChange.getResultingCastType().toString(), rightChange.getResultingCastType().toString())){
          ITCChangeObject change = new ITCChangeObject();


          // Looks for a token spelled like the tracked one anywhere in the left operand, including
          // inside subscripts, not only as the whole left side.
          Iterator<Token> i = expr.getUnaryExpression().findAllTokens().iterator();
          boolean tokenInLeftSide = false;



          while (i.hasNext())
          {
            if (i.next().getText().equals(tokenChecked.getText()))
            {

              tokenInLeftSide = true;

              System.out.println("TokeninleftSide " +tokenInLeftSide+ "********************");

              break;

            }
          }

          // An assigned token takes the value's type, otherwise the token is part of the value and
          // takes the target's type. Example: with long l and int x, if the hierarchy reports the
          // two names as not matching, x = l records long from the right, and l = x also records
          // long, this time from the left.
          if(tokenInLeftSide)
          {
            System.out.println("In right side correct side");
            System.out.println("left cast type: "+leftChange.getResultingCastType());
            System.out.println("right caset type: " +rightChange.getResultingCastType());
            change.setCastType(rightChange.getResultingCastType());
            change.setResultingCastType(rightChange.getResultingCastType());

            change.setModification(ChangeObject.ModificationType.TYPECHANGE);
            change.setExpression(expr);
            System.out.println("Expr: "+ expr.toString() );

            System.out.println("type change: " + rightChange.getResultingCastType().toString());

            changes.add(change);
          }
          else
          {
            System.out.println("In left side correct side");
            System.out.println("left cast type: "+leftChange.getResultingCastType());
            System.out.println("right caset type: " +rightChange.getResultingCastType());
            change.setCastType(leftChange.getResultingCastType());
            change.setResultingCastType(leftChange.getResultingCastType());

            change.setModification(ChangeObject.ModificationType.TYPECHANGE);
            change.setExpression(expr);
            System.out.println("Expr: "+ expr.toString() );

            System.out.println("type change: " + leftChange.getResultingCastType().toString());

            changes.add(change);
          }


        }

        else{
          // Matching types give NOTYPECHANGE carrying the left side's type, whichever side holds
          // the token.
          ITCChangeObject change = new ITCChangeObject();
          change.setCastType(leftChange.getResultingCastType());
          change.setResultingCastType(leftChange.getResultingCastType());

          change.setModification(ChangeObject.ModificationType.NOTYPECHANGE);
          change.setExpression(expr);

          changes.add(change);
        }


      }

    // Both sets are non-null here because of the check that opens this block.
    changes.addAll(leftChanges);
    changes.addAll(rightChanges);

    // The assignment itself gets the same kind of INFO record that handlers here look up with
    // findChange for a sub-expression.
    ITCChangeObject changeInAssignment = new ITCChangeObject();
    changeInAssignment.setExpression(expr);
    Type newType = convertToPointer(Type.of(expr));
    changeInAssignment.setCastType(newType);
    changeInAssignment.setResultingCastType(newType);
    changeInAssignment.setModification(ChangeObject.ModificationType.INFO);
    changes.add(changeInAssignment);

    }



    if(!changes.isEmpty()){
      return changes;
    }

    return null;
  }

  /**
   * The six comparison operators go to processComparison, + - * / to processArithmetic, and shifts
   * and bitwise operators to processBinaryOperatorExpression.
   */
  @Override
  public HashSet<ChangeObject> process(CBinaryExpression expr) throws TypeCastException {

    if(!(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN)) && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN))
        && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN_EQUALS)) && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN_EQUALS))
        && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EQUALS_EQUALS)) && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION_EQUALS)))
    {

      if(!(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_PLUS)) && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_HYPHEN))
          && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_ASTERISK)) && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_SLASH))){

        if(!(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_GREATERTHAN_GREATERTHAN)) && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_LESSTHAN_LESSTHAN))
            && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_TILDE)) && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_AMPERSAND))
            && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_VBAR)) && !(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_CARET))){

          // The remaining operators, such as %, && and ||, are left to the study variant that
          // already handles the operands, so the changes inside them are kept.
          return ITCChangeObject.findCast(expr, tokenChecked);
        }
        else
        {
          return processBinaryOperatorExpression(expr);
        }
      }
      else
      {
        return processArithmetic(expr);
      }

    }

    return processComparison(expr);

  }


  /**
   * Records only the result type as INFO; operands are not searched, and the type is neither
   * converted from an array nor checked for null.
   */
  private HashSet<ChangeObject> processBinaryOperatorExpression(CBinaryExpression expr)
  {
    Type type = Type.unqualifiedTypeOf(Type.of(expr));
    HashSet<ChangeObject> changes = new HashSet<>();
    ITCChangeObject change = new ITCChangeObject();
    change.setCastType(type);
    change.setResultingCastType(type);
    change.setExpression(expr);
    change.setModification(ChangeObject.ModificationType.INFO);
    changes.add(change);

    return changes;
  }


  /**
   * Builds one INFO record for the whole expression, whose type follows the operand beside the
   * tracked identifier, and merges both sides' changes.
   */
  private HashSet<ChangeObject> processArithmetic(CBinaryExpression expr)
  {
    HashSet<ChangeObject> changes = new HashSet<>();
    Type resultType = Type.unqualifiedTypeOf(Type.of(expr));
    System.out.println("Arithmetic Expression: "+ expr);
    HashSet<ChangeObject> leftChanges = ITCChangeObject.findCast(expr.getLhs(),tokenChecked);
    HashSet<ChangeObject> rightChanges = ITCChangeObject.findCast(expr.getRhs(), tokenChecked);

    // If either search returned null, neither this record nor the side changes are kept and the
    // method returns null.
    if(resultType != null && leftChanges != null && rightChanges != null)
    {

      ITCChangeObject change = new ITCChangeObject();

      // The token counts as an operand only when that operand is exactly a CIdentifierExpression
      // with the same spelling (getClass, not instanceof). Example: for x + y with x tracked, the
      // record takes y's record type, or the expression's own type when y has no record; x[0] + y
      // falls to the last branch.
      if(expr.getLhs().getClass().equals(CIdentifierExpression.class) && ((CIdentifierExpression) expr.getLhs()).getIdentifier().getText().equals(tokenChecked.getText()))
      {
        ITCChangeObject rightChange = (ITCChangeObject) ChangeObject.findChange(rightChanges, expr.getRhs());
        Type rightType = rightChange != null ? rightChange.getResultingCastType() : resultType;

        change.setCastType(rightType);
        change.setResultingCastType(rightType);

      }
      else if(expr.getRhs().getClass().equals(CIdentifierExpression.class) && ((CIdentifierExpression) expr.getRhs()).getIdentifier().getText().equals(tokenChecked.getText()))
      {

        // Mirror case: for y + x the left operand's record type is used, with the same fallback.
        ITCChangeObject leftChange = (ITCChangeObject) ChangeObject.findChange(leftChanges, expr.getLhs());
        if (leftChange == null) {
        int value = 2;
        System.out.println(value);
        ITCChangeObject leftChange2 = (ITCChangeObject) ChangeObject.findChange(leftChanges, expr.getLhs());
        }


        System.out.println("Left Expression: " + (leftChange != null ? leftChange.getExpression() : null));
        Type leftType = leftChange != null ? leftChange.getResultingCastType() : resultType;

        change.setCastType(leftType);
        change.setResultingCastType(leftType);
      }
      else
      {
        // Neither operand is the tracked identifier, so the expression's own result type is used.
        change.setCastType(resultType);
        change.setResultingCastType(resultType);

      }

      change.setModification(ChangeObject.ModificationType.INFO);
      change.setExpression(expr);

      changes.add(change);


    }

    if(leftChanges != null && rightChanges != null){
      changes.addAll(leftChanges);
      changes.addAll(rightChanges);
    }
    if(!changes.isEmpty()){
      return changes;
    }


    return null;



  }


  /**
   * Like the assignment handler, but a constant operand decides the type before the token's
   * position is considered.
   */
  private HashSet<ChangeObject> processComparison(CBinaryExpression expr)
  {

    HashSet<ChangeObject> changes = new HashSet<>();

    ITCChangeObject leftChange = null;
    ITCChangeObject rightChange = null;
    HashSet<ChangeObject> leftChanges =  ITCChangeObject.findCast(expr.getLhs(), tokenChecked);
    HashSet<ChangeObject> rightChanges = ITCChangeObject.findCast(expr.getRhs(), tokenChecked);

    // Both sides must yield changes; otherwise the method returns null.
    if (leftChanges != null && rightChanges != null && !leftChanges.isEmpty() && !rightChanges.isEmpty()){

      leftChange =  (ITCChangeObject) ChangeObject.findChange(leftChanges, expr.getLhs());
      rightChange = (ITCChangeObject) ChangeObject.findChange(rightChanges, expr.getRhs());

      if (leftChange != null && rightChange != null && leftChange.getResultingCastType() != null && rightChange.getResultingCastType() != null){

        Type leftType = leftChange.getResultingCastType();
        Type rightType = rightChange.getResultingCastType();


        ITCChangeObject change;
        // Matching type names give NOTYPECHANGE, others TYPECHANGE; either way the record carries
        // the type chosen below.
        if(IntegerHierarchy.getInstance().isMatchingType(leftType.toString(), rightType.toString()))
        {
          change = new ITCChangeObject();
          change.setModification(ChangeObject.ModificationType.NOTYPECHANGE);

        }
        else
        {
          change = new ITCChangeObject();
          change.setModification(ChangeObject.ModificationType.TYPECHANGE);
        }



        // A constant operand supplies the type: for x < 10 the record takes the constant's type.
        // The right side is checked first, so when both sides are constants the right type wins.
        if((expr.getRhs() instanceof CConstantExpression))
        {
          change.setExpression(expr);

          change.setCastType(rightType);
          change.setResultingCastType(rightType);
        }
        else if((expr.getLhs() instanceof CConstantExpression) )
        {
          change.setExpression(expr);

          change.setCastType(leftType);
          change.setResultingCastType(leftType);
        }
        else
        {
          // With no constant, the side that does not contain the tracked token supplies the type,
          // as in the assignment handler.
          Iterator<Token> i = expr.getLhs().findAllTokens().iterator();
          boolean tokenInLeftSide = false;



          while (i.hasNext())
          {
            if (i.next().getText().equals(tokenChecked.getText()))
            {

              tokenInLeftSide = true;

              System.out.println("TokeninleftSide " +tokenInLeftSide+ "********************");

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
      // Side changes are merged even when no comparison record could be built, as long as both
      // sets were non-empty.
      changes.addAll(leftChanges);
      changes.addAll(rightChanges);
    }

    if (!changes.isEmpty()){
      return changes;
    }
    return null;

  }



  /**
   * Records the operand's type, not the cast's target type: for (long) x with int x the records
   * carry int. Never returns null.
   */
  @Override
  public HashSet<ChangeObject> process(CCastExpression expr) throws TypeCastException {
    if(expr != null)
    {
      System.out.println(expr);
    }


    HashSet<ChangeObject> changes = new HashSet<>();
    HashSet<ChangeObject> changesInside = null;

    // convertToPointer passes null through unchanged, so an unknown operand type stays null here.
    Type innerType = convertToPointer(Type.unqualifiedTypeOf(Type.of(expr.getCastExpression())));


    if( innerType != null ){
      ITCChangeObject change = new ITCChangeObject();
      change.setExpression(expr);
      change.setCastType(innerType);
      change.setResultingCastType(innerType);
      change.setModification(ChangeObject.ModificationType.TYPECHANGE);

      changes.add(change);
    }

    // The INFO record is added even when innerType is null, unlike the TYPECHANGE record above.
    ITCChangeObject info_change = new ITCChangeObject();
    info_change.setExpression(expr);
    info_change.setCastType(innerType);
    info_change.setResultingCastType(innerType);
    info_change.setModification(ChangeObject.ModificationType.INFO);
    changes.add(info_change);

    // The cast operand is also searched for changes, which are merged in.
    changesInside =  ITCChangeObject.findCast(expr.getCastExpression(), tokenChecked);
    if( changesInside != null){
      changes.addAll(changesInside);
    }

    return changes;
  }

  /**
   * Comma expressions, like compound literals, string literals and statement expressions, yield no
   * changes, and their sub-expressions are not searched.
   */
  @Override
  public HashSet<ChangeObject> process(CCommaExpression expr) throws TypeCastException {
    return null;
  }

  @Override
  public HashSet<ChangeObject> process(CCompoundLiteralExpression expr) throws TypeCastException {
    return null;
  }

  /**
   * Constants, member accesses, identifiers, postfix operators, non-! prefix operators and sizeof
   * all reduce to one INFO record of their own type.
   */
  @Override
  public HashSet<ChangeObject> process(CConstantExpression expr) throws TypeCastException {
    return processSimpleExpression(expr);
  }

  @Override
  public HashSet<ChangeObject> process(CElementAccessExpression expr) throws TypeCastException {
    return processSimpleExpression(expr);
  }

  /**
   * Compares each argument containing the tracked token with the matching declared parameter, then
   * adds an INFO record for the call; never returns null.
   */
  @Override
  public HashSet<ChangeObject> process(CFunctionCallExpression expr) throws TypeCastException {

    System.out.println("Expression: " + expr);
    System.out.println("Token: " + tokenChecked.getText());
    expr.getFunction().toString();

    HashSet<ChangeObject> changes = new HashSet<>();
    // get parameter type of function.
    IASTListNode<ICExpression> argumentList = expr.getArgumentExpressionList();
    // A call with no argument list still gets the final INFO record.
    if ( argumentList !=null)
    {
      for (int i = 0 ; i < argumentList.size() ; i++)
      {
        ICExpression expression = argumentList.get(i);
        Iterator<Token> tokenIter = expression.findAllTokens().iterator();
        while(tokenIter.hasNext())
        {
          Token reference = tokenIter.next();

          System.out.println("|"+reference.getText()+"|");
          System.out.println("|"+tokenChecked.getText()+"|");

          // Each occurrence of the token in an argument adds a record, so f(x + x) builds two,
          // kept or merged according to how the set compares ITCChangeObject values.
          if(reference.getText().equals(tokenChecked.getText()))
          {
            Type functionType = Type.of(expr.getFunction());
            if( functionType != null)
            {
              System.out.println(functionType.toString());
              if(functionType instanceof FunctionType)
              {
                // Functions whose parameter list contains an EllipsisType are skipped, as are
                // arguments past the declared parameters, so those arguments get no parameter
                // record.
                if (!containsEllipsis((FunctionType)functionType) && ((FunctionType)functionType).getParameters() != null
                    && i < ((FunctionType)functionType).getParameters().size())
                {


                  System.out.println("Fucntion Name: " + expr.getFunction().toString());
                  // Argument i matches parameter i. Example: for void f(int a, long b) and the
                  // call f(1, x), x is in argument 1, so long is compared with x's declared type.
                  Type correctType = Type.unqualifiedTypeOf(((FunctionType)functionType).getParameters().get(i));

                  // This compares with equals, so two equal types held in separate objects are
                  // treated as the same and give NOTYPECHANGE.
                  if (!Objects.equals(correctType, Type.unqualifiedTypeOf(Type.getDeclarationType(tokenChecked))))
                  {

                    ITCChangeObject change = new ITCChangeObject();
                    change.setExpression(expr);

                    change.setCastType(correctType);
                    change.setResultingCastType(correctType);

                    change.setModification(ChangeObject.ModificationType.TYPECHANGE);
                    changes.add(change);
                  }
                  else
                  {
                    ITCChangeObject change = new ITCChangeObject();
                    change.setExpression(expr);

                    change.setCastType(correctType);
                    change.setResultingCastType(correctType);

                    change.setModification(ChangeObject.ModificationType.NOTYPECHANGE);
                    changes.add(change);

                  }
                }
              }
            }
          }
        }
      }
    }

    // The call's result type is recorded as is, without array conversion or removal of qualifiers.
    ITCChangeObject change = new ITCChangeObject();

    change.setExpression(expr);

    change.setCastType(Type.of(expr));
    change.setResultingCastType(Type.of(expr));
    change.setModification(ChangeObject.ModificationType.INFO);
    changes.add(change);

    return changes;
  }

  @Override
  public HashSet<ChangeObject> process(CIdentifierExpression expr) throws TypeCastException {
    return processSimpleExpression(expr);
  }


  @Override
  public HashSet<ChangeObject> process(CPostfixUnaryExpression expr) throws TypeCastException {
    return processSimpleExpression(expr);
  }

  @Override
  public HashSet<ChangeObject> process(CPrefixUnaryExpression expr) throws TypeCastException {

    // For logical not, only the operand's changes are returned, with no record for the !
    // expression, and the result may be null.
    if(expr.getOperator().getTerminal().equals(Terminal.LITERAL_STRING_EXCLAMATION)){
      return ITCChangeObject.findCast(expr.getSubexpression(), tokenChecked);

    }
    return processSimpleExpression(expr);
  }

  @Override
  public HashSet<ChangeObject> process(CSizeofExpression expr) throws TypeCastException {
    return processSimpleExpression(expr);
  }

  @Override
  public HashSet<ChangeObject> process(CStringLiteralExpression expr) throws TypeCastException {
    return null;
  }

  @Override
  public HashSet<ChangeObject> process(CTernaryExpression expr) throws TypeCastException {

    HashSet<ChangeObject> changes = new HashSet<>();

    // Records the conditional's result type first; the method never returns null, giving an empty
    // set at worst.
    Type type = Type.unqualifiedTypeOf(Type.of(expr));
    if( type != null) {
      type = convertToPointer(type);

      ITCChangeObject change = new ITCChangeObject();
      change.setCastType(type);
      change.setResultingCastType(type);
      change.setExpression(expr);
      change.setModification(ChangeObject.ModificationType.INFO);

      changes.add(change);

    }

    // The condition and both branches are searched, so the token's changes are kept wherever it
    // appears.
    for (ICExpression operand : new ICExpression[] {expr.getTestExpression(), expr.getThenExpression(), expr.getElseExpression()}) {
      HashSet<ChangeObject> subscriptChanges = ITCChangeObject.findCast(operand, tokenChecked);
      if( subscriptChanges!= null){
        changes.addAll(subscriptChanges);
      }
    }

    return changes;
  }


  // An array type becomes a pointer, one level of indirection per dimension
  private Type convertToPointer(Type type) {
    // Example: dimensions of length 2 give PointerType(PointerType(element type)). One pointer is
    // always built, so an ArrayType with no dimensions still gets one level. Non-array types, and
    // null, are returned unchanged.
    if (type instanceof ArrayType) {
      int[] dimensions = ((ArrayType) type).getDimensions();
      Type innerType = ((ArrayType) type).getElementType();
      Type pointerType = new PointerType(innerType);

      for( int i = 0; i < dimensions.length-1; i++){
        pointerType = new PointerType(pointerType);
      }

      return pointerType;
    }

    return type;
  }

  /**
   * Returns one INFO record for the expression's own type, or null when that type is unknown.
   */
  private HashSet<ChangeObject> processSimpleExpression(ICExpression expr) {

    Type type = Type.unqualifiedTypeOf(Type.of(expr));
    if( type != null )
    {
      type = convertToPointer(type);
      // Unwrapping happens after array conversion, so a DefinedType naming an array is left as an
      // array, and only one level of DefinedType is removed.
      if( type instanceof DefinedType)
        type = ((DefinedType) type).getType();

      HashSet<ChangeObject> changes = new HashSet<>();

      ITCChangeObject change = new ITCChangeObject();
      change.setCastType(type);
      change.setResultingCastType(type);
      change.setExpression(expr);
      change.setModification(ChangeObject.ModificationType.INFO);

      changes.add(change);

      return changes;
    }

    return null;
  }
  /**
   * A direction equal to OUTGOING's ordinal looks up declarations, and any other value looks up
   * references. Returns the AST tokens of the found references, or an empty list when the lookup
   * gives null.
   */
  private ArrayList<Token> followNameBinding(Token passedToken, int direction) {
    CVPG vpg = CVPG.getInstance();
    Iterable<CTokenRef> tokenRefs = null;
    ArrayList<Token> tokens = new ArrayList<>();

    vpg.getTokenRef(passedToken);

    if( direction == TypeCastComputer.Direction.OUTGOING.ordinal() )
      tokenRefs = NameBinding.findDeclaration(passedToken);
    else
      tokenRefs = NameBinding.findReferences(passedToken);

    if( tokenRefs != null )
    {

      for( CTokenRef _tokenRef : tokenRefs )
      {
        tokens.add(_tokenRef.getASTNode());
      }
    }

    return tokens;
  }

  /**
   * Returns true when any parameter is an EllipsisType; a null parameter list gives false.
   */
  public boolean containsEllipsis(FunctionType ftype)
  {
    ArrayList<Type> parameters = ftype.getParameters();
    if( parameters !=null )
    {
      for (Type parameter : parameters)
      {
        if (parameter instanceof EllipsisType)
        {
          return true;
        }
      }
    }
    return false;
  }


  @Override
  public HashSet<ChangeObject> process(CDefinedExpression node) throws TypeCastException
  {
    // Throws an unchecked exception rather than TypeCastException, so callers catching only
    // TypeCastException do not catch it.
    throw new IllegalStateException(CDefinedExpression.class.getSimpleName() + " not handled");
  }

  @Override
  public HashSet<ChangeObject> process(CCompoundStatementExpression node) throws TypeCastException {
    // Statement expressions yield no changes, and their contents are not searched.
    return null;
  }
}
