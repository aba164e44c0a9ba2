/*
 * Evaluates a flat expression with no parentheses by tokenizing it into alternating operands and
 * operators. It then runs one pass per operation group, folding each matching operator and its two
 * neighbours into a single number token. The default groups give the usual precedence. A caller
 * that registers its own groups replaces them all, and must cover every operator the expression
 * uses or evaluation fails. Operands are parameter names looked up in the map or numeric literals,
 * and results stay BigDecimal.
 */
package com.quasavex.nuke.common.adapter.model.fee;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates an arithmetic expression of named operands and numbers joined by + - * /, e.g.
 * <code>AmountBeforeTax*1.1+VAT</code>. Operations are applied in the order they are registered:
 * each registered operation reduces its operators from left to right before the next one runs.
 * Without a registered operation, * and / go before + and -.
 */
public class ExpressionCalculate {

    private static final String OPERATORS = "+-*/";

    private final String expression;

    /**
     * Instance state kept between calls; once anything is registered, the default groups are no
     * longer used.
     */
    private final List<DefaultOperation> operations = Lists.newArrayList();

    public ExpressionCalculate(String expression) {
        this.expression = expression;
    }

    public void registerCustomizedOperation(DefaultOperation operation) {
        operations.add(operation);
    }

    public BigDecimal value(Map<String, BigDecimal> params) {
        // Swaps in the defaults for this call only, so the field stays empty and a later
        // registration still takes full effect.
        List<DefaultOperation> operations = this.operations;
        if (operations.isEmpty()) {
            operations = Lists.newArrayList(new DefaultOperation("*", "/"), new DefaultOperation("+", "-"));
        }

        // Tokenized on each call; the list is then consumed in place, so it is not reused across
        // calls.
        List<String> tokens = tokenize(expression);
        for (DefaultOperation operation : operations) {
            Set<String> operators = operation.getOperations();
            // Operators sit at odd indexes and tokenize always ends on an operand, so i + 1 is
            // always in range.
            for (int i = 1; i < tokens.size(); ) {
                String operator = tokens.get(i);
                if (operators.contains(operator)) {
                    // Folds left to right, for example "A*1.1+VAT" with A=100 and VAT=5: the first
                    // group turns [A,*,1.1,+,VAT] into [110.0,+,VAT], and the second into [115.0].
                    BigDecimal result = operation.operate(operator, tokens.get(i - 1), tokens.get(i + 1), params);
                    // Writes the result back as plain text, without an exponent, so a later fold
                    // or the final conversion can parse it as a number.
                    tokens.set(i - 1, result.toPlainString());
                    tokens.remove(i + 1);
                    // Removes i + 1 before i so the index of the operator is still right; i is not
                    // advanced, since the next operator has moved into position i.
                    tokens.remove(i);
                } else {
                    // Skips over this operator and its right operand to the next operator.
                    i += 2;
                }
            }
        }
        // More than one token left means an operator that no group handles, for example "a*b" when
        // only "+" and "-" were registered.
        if (tokens.size() != 1) {
            throw new IllegalStateException("Operators " + tokens + " left unresolved in [" + expression + "]");
        }

        String operand = tokens.get(0);
        // A single-operand expression never folds, so it may still be a parameter name and is
        // resolved here; a name that is neither a parameter nor a number throws
        // NumberFormatException.
        return operations.get(0).toBigDecimal(params.containsKey(operand) ? params.get(operand) : operand);
    }

    /**
     * operand, operator, operand, ...
     */
    protected List<String> tokenize(String expression) {
        List<String> tokens = Lists.newArrayList();
        StringBuilder operand = new StringBuilder();
        // Whitespace is dropped inside operands, so "A mount" becomes the operand "Amount".
        for (char c : expression.toCharArray()) {
            // Every + and - is taken as an operator, so a leading sign as in "-5+x" or a doubled
            // operator has an empty operand before it and fails.
            if (OPERATORS.indexOf(c) >= 0) {
                tokens.add(toOperand(operand));
                tokens.add(String.valueOf(c));
                operand.setLength(0);
            } else if (!Character.isWhitespace(c)) {
                operand.append(c);
            }
        }
        tokens.add(toOperand(operand));
        return tokens;
    }

    private String toOperand(StringBuilder operand) {
        // Rejects an empty operand so the token list always alternates and the index arithmetic in
        // value stays valid.
        if (operand.length() == 0) {
            throw new IllegalArgumentException("Missing operand in expression [" + expression + "]");
        }
        return operand.toString();
    }

    @Override
    public String toString() {
        return expression;
    }

    /**
     * Applies + - * / on two operands, each a parameter name or a number.
     */
    public static class DefaultOperation implements Cloneable {

        private Set<String> operations;

        public DefaultOperation() {
            this("+", "-", "*", "/");
        }

        public DefaultOperation(String... operations) {
            this.operations = Sets.newHashSet(operations);
        }

        public BigDecimal operate(String operation, String last, String next, Map<String, ?> parameters) {
            // A parameter name takes precedence over reading the text as a number, so a parameter
            // named "2" would shadow the literal 2.
            BigDecimal lastNumber = toBigDecimal(parameters.containsKey(last) ? parameters.get(last) : last);
            BigDecimal nextNumber = toBigDecimal(parameters.containsKey(next) ? parameters.get(next) : next);
            return doOperate(operation, lastNumber, nextNumber);
        }

        public BigDecimal doOperate(String operation, BigDecimal last, BigDecimal next) {
            if ("+".equals(operation)) {
                return last.add(next);
            } else if ("-".equals(operation)) {
                return last.subtract(next);
            } else if ("*".equals(operation)) {
                return last.multiply(next);
            } else if ("/".equals(operation)) {
                // Division is rounded to 16 significant digits, half even, so 1/3 gives
                // 0.3333333333333333 instead of throwing for a non-terminating result; dividing by
                // zero still throws.
                return last.divide(next, MathContext.DECIMAL64);
            }
            throw new IllegalArgumentException("Unsupported operation [" + operation + "]");
        }

        /**
         * @throws NumberFormatException when object is not a number
         */
        public BigDecimal toBigDecimal(Object object) {
            if (object instanceof BigDecimal) {
                return (BigDecimal) object;
            }
            if (object == null) {
                throw new NumberFormatException("null is not a number");
            }
            // Parses the text form of any other object, trimmed, so a Double, an Integer or a
            // string like " 1.5 " all work.
            return new BigDecimal(object.toString().trim());
        }

        public Set<String> getOperations() {
            // Returns a copy, so callers cannot change which operators this operation handles.
            return Sets.newHashSet(operations);
        }

        @Override
        public DefaultOperation clone() {
            try {
                DefaultOperation clone = (DefaultOperation) super.clone();
                // Gives the clone its own set, so the copy and the original never share one set of
                // operators.
                clone.operations = Sets.newHashSet(operations);
                return clone;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

    }

}
