/*
 * Evaluates a pricing formula that names a base amount (AmountBeforeTax or AmountAfterTax) and fee
 * rules, using ExpressionCalculate to turn a room rate into a price with fees. The constructor
 * fixes the base type and strips an optional "!" or "#" sign, which decides whether included fees
 * are first backed out of the rate to get a standard rate. Each public calculation reduces its
 * input to one rate, computes that standard rate with doCalculateStandardRate, and evaluates the
 * formula with a FilterOperation. The FilterOperation replaces fee-rule names with charges.
 * Brace-delimited sub-expressions are evaluated first, and their values replace both the braces
 * and the standard rate.
 */
package com.quasavex.nuke.common.adapter.model.fee;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RateExpression {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Placed directly before a base type name, this sign marks the rate as already standard, so no
     * fees are backed out.
     */
    private static final String NOT_INVERSED_CALCULATON_SIGN = "#";

    /**
     * Placed directly before a base type name, this sign requests that included fees be backed out
     * of the rate before charging.
     */
    private static final String INVERSED_CALCULATON_SIGN = "!";

    public static final String TYPE_AMOUNT_BEFORE_TAX = "AmountBeforeTax";

    public static final String TYPE_AMOUNT_AFTER_TAX = "AmountAfterTax";


    /**
     * Not final because the constructor removes the "!" or "#" sign from it. Later evaluations and
     * sub-expression scans read the stripped text.
     */
    private String expression;

    /**
     * AmountBeforeTax wins when the expression mentions both base types.
     */
    private final String baseRateTye;

    /**
     * Tri-state: TRUE for "!", FALSE for "#", null when the expression carries no sign. Null is
     * treated like TRUE by calculateStandardRate.
     */
    private Boolean isDoInversedCalculateOnStandardRate;

    /**
     * expression define always calculate on standard rate
     */
    public RateExpression(String expression) {
        this.expression = expression;

        // Runs after the field is set because its error message reads this.expression. The plain
        // contains check also matches signed names such as "!AmountAfterTax".
        this.baseRateTye = analyzeBaseRateType(expression);

        // Must run last: it rewrites the expression to remove the sign it finds.
        this.isDoInversedCalculateOnStandardRate = isDoInversedCalculateOnStandardRate();
    }

    /**
     * Used both for the whole expression and for each brace sub-expression, so every
     * sub-expression must also name a base type or an IllegalArgumentException is thrown.
     */
    protected String analyzeBaseRateType(String expression) {
        if (expression.contains(TYPE_AMOUNT_BEFORE_TAX)) {
            return TYPE_AMOUNT_BEFORE_TAX;
        } else if (expression.contains(TYPE_AMOUNT_AFTER_TAX)) {
            return TYPE_AMOUNT_AFTER_TAX;
        } else {
            throw new IllegalArgumentException("Missing base rate type in [" + this.expression + "]");
        }
    }

    public String getBaseRateTye() {
        return baseRateTye;
    }

    public String getExpression() {
        return expression;
    }

    public Boolean getIsDoInversedCalculateOnStandardRate() {
        return isDoInversedCalculateOnStandardRate;
    }

    /**
     * @param isDoInversedCalculateOnStandardRate is true, the expression is did on nettPrice and we need inverse tax before calculate. Only applied when not parsed from the expression
     * @deprecated isDoInversedCalculateOnStandardRate has been parsed from rate expression, used {@link #isDoInversedCalculateOnStandardRate()}
     */
    @Deprecated
    public RateExpression inversedCalculateOnStandardRate(boolean isDoInversedCalculateOnStandardRate) {
        // Only a missing sign leaves the field null, so an explicit sign in the expression always
        // takes precedence over this setter.
        if (this.isDoInversedCalculateOnStandardRate == null) {
            this.isDoInversedCalculateOnStandardRate = isDoInversedCalculateOnStandardRate;
        } else {
            log.warn("isDoInversedCalculateOnStandardRate[" + isDoInversedCalculateOnStandardRate + "] has been parsed from expression and can't set anymore");
        }
        return this;
    }

    /**
     * #/! in AmountBeforeTax/AmountAfterTax
     */
    protected Boolean isDoInversedCalculateOnStandardRate() {
        // Keys are checked in this order, and "!" before "#" for each key. The first match
        // returns, so only one key and sign pair is recognised and stripped. Every occurrence of
        // that pair is stripped.
        List<String> baseRateKeys = Lists.newArrayList(TYPE_AMOUNT_BEFORE_TAX, TYPE_AMOUNT_AFTER_TAX);
        for (String key : baseRateKeys) {
            if (expression.contains(INVERSED_CALCULATON_SIGN + key)) {   // !
                expression = expression.replace(INVERSED_CALCULATON_SIGN + key, key);
                return true;
            } else if (expression.contains(NOT_INVERSED_CALCULATON_SIGN + key)) { // #
                expression = expression.replace(NOT_INVERSED_CALCULATON_SIGN + key, key);
                return false;
            }
        }

        return null;
    }


    /**
     * Daily fees are summed per night and multiplied by rooms. Per-stay fees are then added once
     * on the whole per-room total.
     */
    public BigDecimal calculateTotal(RoomPrice roomPrice, FeeRules feeRules) {
        if (roomPrice == null) {
            throw new IllegalArgumentException("roomPrice is required");
        }

        if (feeRules == null) {
            // With no fee rules the result is the raw total for all rooms, returned without the
            // two-decimal rounding applied below.
            return roomPrice.calculateTotalPerRoom().multiply(new BigDecimal(roomPrice.getRooms()));
        }

        BigDecimal result = BigDecimal.ZERO;

        for (BigDecimal baseRate : roomPrice.getDailyPrices()) {

            BigDecimal dailyPrice = calculateDaily(roomPrice, feeRules, baseRate).multiply(new BigDecimal(roomPrice.getRooms()));

            result = result.add(dailyPrice);
        }

        // Any per-stay rule, of any amount type and whether included or not, triggers this pass.
        if (isExistStayRule(feeRules)) {
            BigDecimal total = roomPrice.calculateTotalPerRoom();

            BigDecimal standardRate = calculateStandardRate(total, feeRules, roomPrice.getOccupancy(), 1, Sets.newHashSet(FeeType.PerPersonPerStay, FeeType.PerRoomPerStay));

            // Evaluating with StayOperation and subtracting the total leaves only the per-stay fee
            // delta. For example, a total of 300 that evaluates to 320 adds 20 per room.
            BigDecimal value = calculate(new StayOperation(standardRate, feeRules, roomPrice.getOccupancy(), 1, 1, roomPrice.getDailyPrices().size()), total, roomPrice.getExtraFees()).subtract(total);

            value = value.multiply(new BigDecimal(roomPrice.getRooms()));
            
            result = result.add(value);
        }

        return result.setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal calculateTotal(BigDecimal total, Integer occupancy, Integer rooms, Integer nights, FeeRules feeRules) {
        return calculateTotal(total, occupancy, rooms, nights, feeRules, null);
    }

    /**
     * Unlike calculateStandardRate, this calls doCalculateStandardRate directly, so included fees
     * are backed out even for a "#" expression. A null feeRules fails at getBasicFeeType.
     */
    public BigDecimal calculateTotal(BigDecimal total, Integer occupancy, Integer rooms, Integer nights, FeeRules feeRules, Map<String, BigDecimal> extraFees) {
        // total divide by rooms and nights to get total price in standard room, then standard rate is total price in standard room minus all fix fees

        FeeType basicFeeType = feeRules.getBasicFeeType();
        if (FeeType.PerRoomPerNight == basicFeeType || FeeType.PerPersonPerNight == basicFeeType) {

            // Each division rounds to three decimals. For example, 600 over 2 rooms and 3 nights
            // gives 100.000 per room-night.
            BigDecimal totalPerRoomPerNight = total.divide(new BigDecimal(rooms), 3, RoundingMode.HALF_UP).divide(new BigDecimal(nights), 3, RoundingMode.HALF_UP);

            BigDecimal standardRate = doCalculateStandardRate(totalPerRoomPerNight, feeRules, occupancy, 1, 1, Sets.newHashSet(FeeType.PerPersonPerStay, FeeType.PerRoomPerStay, FeeType.PerRoomPerNight, FeeType.PerPersonPerNight));

            // The anonymous operation charges every fee rule, because the whole stay is evaluated
            // at once from the one reduced rate.
            BigDecimal result = calculate(new FilterOperation(standardRate, feeRules, occupancy, 1, 1, 1) {
                @Override
                protected boolean isCalculate(FeeType feeType, AmountType amountType) {
                    return true;
                }
            }, totalPerRoomPerNight, extraFees);

            return result.multiply(new BigDecimal(rooms)).multiply(new BigDecimal(nights)).setScale(2, RoundingMode.HALF_UP);
        } else {
            // Non-nightly basic types work on the per-room total for the whole stay. Nights are
            // passed so per-night fix fees are multiplied across the stay.
            BigDecimal totalPerRoom = total.divide(new BigDecimal(rooms), 3, RoundingMode.HALF_UP);

            BigDecimal standardRate = doCalculateStandardRate(totalPerRoom, feeRules, occupancy, 1, nights, Sets.newHashSet(FeeType.PerPersonPerStay, FeeType.PerRoomPerStay, FeeType.PerRoomPerNight, FeeType.PerPersonPerNight));

            BigDecimal result = calculate(new FilterOperation(standardRate, feeRules, occupancy, 1, 1, nights) {
                @Override
                protected boolean isCalculate(FeeType feeType, AmountType amountType) {
                    return true;
                }
            }, totalPerRoom, extraFees);

            return result.multiply(new BigDecimal(rooms)).setScale(2, RoundingMode.HALF_UP);
        }
    }

    /**
     * Converts each daily price independently and keeps occupancy, rooms and extra fees. No
     * per-stay fees are added and no rounding is applied here.
     */
    public RoomPrice calculate(RoomPrice roomPrice, FeeRules feeRules) {
        List<BigDecimal> targetDailyRates = Lists.newArrayList();
        for (BigDecimal dailyRate : roomPrice.getDailyPrices()) {

            targetDailyRates.add(calculateDaily(new RoomPrice(roomPrice.getOccupancy(), roomPrice.getExtraFees(), dailyRate), feeRules, dailyRate));
        }

        RoomPrice result = new RoomPrice(roomPrice.getOccupancy(), roomPrice.getRooms(), targetDailyRates);
        result.setExtraFees(roomPrice.getExtraFees());

        return result;
    }


    /**
     * Only included per-night fix fees, plus percent fees, are backed out. DailyOperation then
     * charges exactly the fees that belong to one night.
     */
    protected BigDecimal calculateDaily(RoomPrice roomPrice, FeeRules feeRules, BigDecimal baseRate) {

        BigDecimal standardRate = calculateStandardRate(baseRate, feeRules, roomPrice.getOccupancy(), 1, Sets.newHashSet(FeeType.PerPersonPerNight, FeeType.PerRoomPerNight));

        BigDecimal value = calculate(new DailyOperation(standardRate, feeRules, roomPrice.getOccupancy(), 1), baseRate, roomPrice.getExtraFees());

        return value;
    }

    private boolean isExistStayRule(FeeRules feeRules) {
        Set<FeeType> types = Sets.newHashSet(FeeType.PerPersonPerStay, FeeType.PerRoomPerStay);

        for (FeeRule feeRule : feeRules.getFeeRules()) {
            if (types.contains(feeRule.getFeeType())) {

                return true;
            }
        }

        return false;
    }

    /**
     * The operation's standard rate may be overwritten here by the first sub-expression value, so
     * callers should pass a fresh operation each time.
     */
    protected BigDecimal calculate(FilterOperation operation, BigDecimal baseRate, Map<String, BigDecimal> extraFees) {

        Map<String, BigDecimal> parameters = buildParameters(baseRate, extraFees);

        String expression = this.expression;

        // begin to calculate sub expression and get new base rate
        BigDecimal calculateBaseRate = baseRate;
        SubExpressionResult result = calculateSubExpression(baseRate, extraFees);
        if (result != null) {
            expression = result.getExpression();
            // The LinkedHashMap keeps brace order, so the first brace group's value becomes the
            // standard rate for all fee charges.
            operation.standardRate(result.getSubValues().entrySet().iterator().next().getValue());
            for (Iterator<Map.Entry<String, BigDecimal>> it = result.getSubValues().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, BigDecimal> entry = it.next();

                parameters.put(entry.getKey(), entry.getValue());
            }
        }

        log.debug("Calculate rates [{}] with base rate [{}] and standard rate [{}] by feeRules:[{}], occupancy:[{}], rooms:[{}], nights:[{}]",
                expression, calculateBaseRate, operation.standardRate, operation.feeRules, operation.occupancy, operation.rooms, operation.nights);

        ExpressionCalculate expressionCalculate = new ExpressionCalculate(expression);

        // 先乘除运算
        expressionCalculate.registerCustomizedOperation(operation.clone().operations(Sets.newHashSet("*", "/")));

        // 后加减运算
        expressionCalculate.registerCustomizedOperation(operation.clone().operations(Sets.newHashSet("+", "-")));

        BigDecimal value = expressionCalculate.value(parameters);

        return value;
    }

    /**
     * Brace groups are matched non-greedily, so each closes at the first "}". Each group is
     * evaluated with plain ExpressionCalculate, not a FilterOperation, against the original base
     * rate.
     */
    protected SubExpressionResult calculateSubExpression(BigDecimal baseRate, Map<String, BigDecimal> extraFees) {
        Pattern pattern = Pattern.compile("\\{.+?\\}");

        Matcher matcher = pattern.matcher(expression);
        if (matcher.find()) {
            StringBuffer newExpression = new StringBuffer();

            // One base rate might be get multiple sub expression value, should use LinkedHashMap
            LinkedHashMap<String, BigDecimal> subValues = Maps.newLinkedHashMap();

            do {
                String subExpression = matcher.group();
                subExpression = subExpression.replace("{", "").replace("}", "");

                // begin to calculate this sub expression and get new base rate
                BigDecimal newBaseRate = new ExpressionCalculate(subExpression).value(buildParameters(baseRate, extraFees));
                log.debug("Calculate base rate [{}] with sub expression [{}] in [{}]", newBaseRate, subExpression, expression);

                // The key keeps the base type name, so analyzeBaseRateType still succeeds on the
                // rewritten text. The random suffix keeps keys distinct when several groups exist.
                String subKey = "NEW_" + analyzeBaseRateType(subExpression) + "_" + UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
                // The key holds only letters, digits and underscores, so appendReplacement treats
                // it literally. For example, "{AmountBeforeTax*0.9}+X" becomes
                // "NEW_AmountBeforeTax_<hex>+X".
                matcher.appendReplacement(newExpression, subKey);
                subValues.put(subKey, newBaseRate);
            } while (matcher.find());

            matcher.appendTail(newExpression);

            return new SubExpressionResult(newExpression.toString(), subValues);
        }

        return null;
    }

    /**
     * A new map is built per call. Both base type names map to the same rate, and extra fees are
     * added after them, so an extra fee with the same name overrides the base rate.
     */
    protected Map<String, BigDecimal> buildParameters(BigDecimal baseRate, Map<String, BigDecimal> extraFees) {
        Map<String, BigDecimal> parameters = Maps.newHashMap();

        parameters.put(TYPE_AMOUNT_BEFORE_TAX, baseRate);

        parameters.put(TYPE_AMOUNT_AFTER_TAX, baseRate);

        if (MapUtils.isNotEmpty(extraFees)) {
            parameters.putAll(extraFees);
        }

        return parameters;
    }


    /**
     * Returns the rate unchanged only for a "#" expression. Nights is fixed at 1, so only
     * single-night amounts are backed out.
     */
    protected BigDecimal calculateStandardRate(BigDecimal rate, FeeRules feeRules, Integer occupancy, Integer rooms, Set<FeeType> feeTypes) {
        if (Boolean.FALSE.equals(isDoInversedCalculateOnStandardRate)) {

            return rate;
        }

        return doCalculateStandardRate(rate, feeRules, occupancy, rooms, 1, feeTypes);
    }

    /**
     * Solves rate = (standard + fix) × (100 + percent) / 100 for the standard rate. For example,
     * 115 with an included fix fee of 5 and an included 10 percent fee gives (115 − 5) × 100 / 110
     * = 100.000.
     */
    protected BigDecimal doCalculateStandardRate(BigDecimal rate, FeeRules feeRules, Integer occupancy, Integer rooms, Integer nights, Set<FeeType> feeTypes) {
        BigDecimal hundrand = new BigDecimal("100.00");

        BigDecimal totalFix = BigDecimal.ZERO;
        BigDecimal totalPercent = BigDecimal.ZERO;
        if (feeRules != null) {
            for (FeeRule feeRule : feeRules) {
                if (feeRule.isIncluded()) {
                    // Fix rules outside feeTypes are skipped, but percent rules are always counted
                    // regardless of fee type. Rules that are not included are ignored entirely.
                    if (AmountType.Fix == feeRule.getAmountType() && !feeTypes.contains(feeRule.getFeeType())) {

                        continue;
                    }
                    if (AmountType.Fix == feeRule.getAmountType()) {
                        totalFix = totalFix.add(calculateAmount(feeRule, occupancy, rooms, nights));

                    } else if (AmountType.Percent == feeRule.getAmountType()) {
                        totalPercent = totalPercent.add(calculateAmount(feeRule, occupancy, rooms, nights));

                    } else if (AmountType.SummaryPercent == feeRule.getAmountType()) {
                        // Compounds only the sums gathered so far, so rule order matters. For
                        // example, fix 5 and percent 10 with a 10 percent summary rule become 5.5
                        // and 11.
                        totalFix = totalFix.add(totalFix.multiply(calculateAmount(feeRule, occupancy, rooms, nights)).divide(hundrand));
                        totalPercent = totalPercent.add(totalPercent.multiply(calculateAmount(feeRule, occupancy, rooms, nights)).divide(hundrand));
                    }
                }
            }
        }

        return rate.subtract(totalFix).multiply(hundrand).divide(totalPercent.add(hundrand), 3, RoundingMode.HALF_UP);
    }

    /**
     * The multipliers depend on fee type, not amount type. For example, a PerPersonPerNight amount
     * of 2 with occupancy 3 and 4 nights gives 24. Per-stay types are never multiplied by nights.
     */
    private BigDecimal calculateAmount(FeeRule feeRule, Integer occupancy, Integer rooms, Integer nights) {
        BigDecimal amount = feeRule.getAmount();
        if (FeeType.PerPersonPerNight == feeRule.getFeeType() || FeeType.PerPersonPerStay == feeRule.getFeeType()) {
            amount = amount.multiply(new BigDecimal(occupancy));
        }
        if (FeeType.PerRoomPerNight == feeRule.getFeeType() || FeeType.PerRoomPerStay == feeRule.getFeeType()) {
            amount = amount.multiply(new BigDecimal(rooms));
        }
        if (FeeType.PerPersonPerNight == feeRule.getFeeType() || FeeType.PerRoomPerNight == feeRule.getFeeType()) {
            amount = amount.multiply(new BigDecimal(nights));
        }

        return amount;
    }

    /**
     * Charges per-night fees of any amount type and any non-fix fee. Fix fees of other types
     * return zero.
     */
    protected static class DailyOperation extends FilterOperation {


        public DailyOperation(BigDecimal standardRate, FeeRules feeRules, Integer occupancy, Integer rooms) {
            super(standardRate, feeRules, occupancy, rooms, 1, 1);
        }


        @Override
        protected boolean isCalculate(FeeType feeType, AmountType amountType) {
            if (FeeType.PerPersonPerNight == feeType || FeeType.PerRoomPerNight == feeType) {
                return true;

            } else if (AmountType.Fix != amountType) {
                return true;
            }

            return false;
        }

    }

    /**
     * The exact complement of DailyOperation: it charges only fix fees whose type is not
     * per-night. Each fee is therefore charged by exactly one of the two.
     */
    protected static class StayOperation extends FilterOperation {

        public StayOperation(BigDecimal standardRate, FeeRules feeRules, Integer occupancy, Integer rooms, Integer stays, Integer nights) {
            super(standardRate, feeRules, occupancy, rooms, stays, nights);
        }

        @Override
        protected boolean isCalculate(FeeType feeType, AmountType amountType) {
            if (FeeType.PerPersonPerNight == feeType || FeeType.PerRoomPerNight == feeType) {
                return false;

            } else if (AmountType.Fix == amountType) {
                return true;
            }

            return false;
        }

    }

    /**
     * An operator callback that turns operands naming a fee rule into charges and resolves other
     * operands from parameters or as numbers.
     */
    protected static abstract class FilterOperation extends ExpressionCalculate.DefaultOperation {

        private final FeeRules feeRules;
        private final Integer occupancy;
        private final Integer rooms;
        private final Integer stays;
        private final Integer nights;

        /**
         * Mutable so that calculate can replace it with a sub-expression value before evaluation.
         */
        private BigDecimal standardRate;

        /**
         * Set through operations() on each clone to restrict which operators the clone handles.
         */
        private Set<String> operations;

        public FilterOperation(BigDecimal standardRate, FeeRules feeRules, Integer occupancy, Integer rooms, Integer stays, Integer nights) {
            this.standardRate = standardRate;
            this.feeRules = feeRules;
            this.occupancy = occupancy;
            this.rooms = rooms;
            this.stays = stays;
            this.nights = nights;
        }


        public FilterOperation standardRate(BigDecimal standardRate) {
            this.standardRate = standardRate;
            return this;
        }

        public FilterOperation operations(Set<String> operations) {
            this.operations = operations;

            return this;
        }

        protected abstract boolean isCalculate(FeeType feeType, AmountType amountType);

        @Override
        public BigDecimal operate(String operation, String last, String next, Map<String, ?> parameters) {
            BigDecimal lastNumber = null;
            BigDecimal nextNumber = null;
            FeeRule lastFeeRule = null;
            FeeRule nextFeeRule = null;

            if (feeRules != null) {
                lastFeeRule = feeRules.getFeeRule(last);
                nextFeeRule = feeRules.getFeeRule(next);
            }

            if (lastFeeRule != null) {
                lastNumber = charge(lastFeeRule, lastNumber);
            } else {
                lastNumber = toBigDecimal(parameters.containsKey(last) ? parameters.get(last) : last);
            }

            // After "+", an included fee adds zero because it is already in the price. After "−",
            // only an included fee is charged, which removes it. Any other operator always
            // charges.
            if (nextFeeRule != null) {
                //  before tax fee rules don't charge for calculate total price
                if ("+".equals(operation)) {
                    if (nextFeeRule.isIncluded()) {
                        nextNumber = BigDecimal.ZERO;
                    } else {
                        nextNumber = charge(nextFeeRule, lastNumber);
                    }
                } else if ("-".equals(operation)) {
                    if (!nextFeeRule.isIncluded()) {
                        nextNumber = BigDecimal.ZERO;
                    } else {
                        nextNumber = charge(nextFeeRule, lastNumber);
                    }
                } else {
                    nextNumber = charge(nextFeeRule, lastNumber);
                }
            } else {
                nextNumber = toBigDecimal(parameters.containsKey(next) ? parameters.get(next) : next);
            }

            // When both sides resolve to numbers the operator is applied here. Otherwise the
            // default token handling of the superclass is used.
            if (lastNumber != null && nextNumber != null) {
                return super.doOperate(operation, lastNumber, nextNumber);
            }

            return super.operate(operation, last, next, parameters);
        }

        /**
         * SummaryPercent fees are charged on the running left operand so they compound on what has
         * been built up. Other fees are charged on the standard rate.
         */
        protected BigDecimal charge(FeeRule feeRule, BigDecimal calculatedRate) {
            if (!isCalculate(feeRule.getFeeType(), feeRule.getAmountType())) {

                return BigDecimal.ZERO;
            } else if (AmountType.SummaryPercent == feeRule.getAmountType()) {

                return feeRule.feeCharge(calculatedRate, occupancy, rooms, stays, nights);
            } else {

                return feeRule.feeCharge(standardRate, occupancy, rooms, stays, nights);
            }
        }

        @Override
        public BigDecimal toBigDecimal(Object object) {
            try {
                return super.toBigDecimal(object);
            } catch (NumberFormatException e) {
                return BigDecimal.ZERO;
            }
        }

        @Override
        public Set<String> getOperations() {
            // Returns a copy so the caller cannot change this operation's operator set.
            return Sets.newHashSet(operations);
        }

        @Override
        public FilterOperation clone() {
            FilterOperation clone = (FilterOperation) super.clone();

            if (operations != null) {
                clone.operations = Sets.newHashSet(operations);
            }

            return clone;
        }

    }

    /**
     * Holds the rewritten expression and the sub-expression values in brace order, keyed by the
     * generated names that replaced the braces.
     */
    protected static class SubExpressionResult {

        private final String expression;

        private final LinkedHashMap<String, BigDecimal> subValues;

        public SubExpressionResult(String expression, LinkedHashMap<String, BigDecimal> subValues) {
            this.expression = expression;

            this.subValues = subValues;
        }

        public String getExpression() {
            return expression;
        }

        public LinkedHashMap<String, BigDecimal> getSubValues() {
            return subValues;
        }

    }
}
