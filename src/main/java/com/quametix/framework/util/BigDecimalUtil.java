/*
 * Static helpers for BigDecimal arithmetic, comparison, rounding and integer money sums. Most
 * division goes through the BigDecimal overload, so results carry five decimal places with
 * banker's rounding. The int and long overloads only wrap their arguments and delegate there.
 * Integer results go through intValue, which rounds half up via float. The money helpers report
 * int overflow as an AMOUNT_OVERFLOW validation error, not as silent wraparound.
 */
package com.quametix.framework.util;

import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.framework.web.FormatterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.function.ToIntFunction;

public class BigDecimalUtil {


    /**
     * compareTo ignores scale, so 2.0 and 2.00 count as equal, unlike BigDecimal.equals.
     */
    public static boolean equal(BigDecimal val1, BigDecimal val2) {
        return val1.compareTo(val2) == 0;
    }

    public static Integer intValue_(double val) {
        // Dividing by 1 at scale 2 rounds the exact binary value of the double to two places with
        // HALF_EVEN before the integer rounding in intValue.
        BigDecimal bd = new BigDecimal(val).divide(_1, 2, RoundingMode.HALF_EVEN);
        return intValue(bd);
    }

    public static Integer intValue(BigDecimal val) {
        // Math.round on a float rounds half up toward positive infinity: 2.5 gives 3 and -2.5
        // gives -2.
        return Math.round(val.floatValue());
    }

    public static BigDecimal min(BigDecimal val1, Integer val2) {
        return val1.min(new BigDecimal(val2));
    }

    public static BigDecimal add(BigDecimal val1, BigDecimal val2) {
        return val1.add(val2);
    }
    public static boolean isGreaterThan(BigDecimal val, BigDecimal compareTo){
        // BigDecimal.compareTo returns exactly -1, 0 or 1, so testing for 1 means strictly
        // greater.
        return val.compareTo(compareTo) == 1;
    }


    public static BigDecimal add(Integer val1, BigDecimal val2) {
        return add(new BigDecimal(val1), val2);
    }

    public static BigDecimal subtract(BigDecimal val1, BigDecimal val2) {
        return val1.subtract(val2);
    }




    public static BigDecimal multiply(BigDecimal val1, Integer val2) {

        return val1.multiply(new BigDecimal(val2));
    }

    public static Double multiplyAndReturnDouble(BigDecimal val1, Double val2) {
        return val1.multiply(BigDecimal.valueOf(val2)).doubleValue();
    }

    public static Integer multiplyAndReturnInt(BigDecimal val1, Integer val2) {
        return intValue(multiply(val1, val2));
    }


    public static Integer multiplyAndReturnInt(BigDecimal val1, BigDecimal val2) {
    	return intValue(val1.multiply(val2));
    }

	public static BigDecimal divide(long numerator, long denominator) {
		return divide(new BigDecimal(numerator),new BigDecimal(denominator));
	}
	
	public static BigDecimal divide(Integer numerator, Integer denominator) {
		return divide(new BigDecimal(numerator),new BigDecimal(denominator));
	}

    public static Integer divideAndReturnInt(Integer numerator, Integer denominator) {
        return intValue(BigDecimalUtil.divide(numerator, denominator));
    }
	
	public static BigDecimal divide(BigDecimal numerator, Integer denominator) {
	    return divide(numerator, new BigDecimal(denominator));     
	}
	
	public static BigDecimal divide(Integer numerator, BigDecimal denominator) {
        return divide(new BigDecimal(numerator), denominator);     
    }
	public static BigDecimal divideBy100(Integer numerator) {
	    return divide(new BigDecimal(numerator), _100);     
	}

	public static BigDecimal divide(BigDecimal numerator, BigDecimal denominator) {
		// Quotients keep five decimal places with HALF_EVEN: 1/3 gives 0.33333 and 2/3 gives
		// 0.66667. A zero denominator throws ArithmeticException.
		return numerator.divide(denominator,5,RoundingMode.HALF_EVEN);
	}

	/**
		Divides with a scale of 9 instead of the default 5.
	*/ 
	public static BigDecimal divideWithHigerScale(BigDecimal numerator, BigDecimal denominator) {
		// For example, 1/3 here gives 0.333333333.
		return numerator.divide(denominator,9,RoundingMode.HALF_EVEN);
	}
	
	
	public static BigDecimal divide(Integer numerator, Integer denominator, int scale, RoundingMode roundingMode) {
		return new BigDecimal(numerator).divide(new BigDecimal(denominator),scale,roundingMode);
	}
	
	
	public static BigDecimal percentageOf(Double percent, BigDecimal number) {
		// The percent becomes a ratio at five places before multiplying, so 12.5 percent of 200
		// gives 0.12500 × 200 = 25.00000. Percents finer than five places of the ratio are rounded
		// away.
		BigDecimal ratio = new BigDecimal(percent).divide(_100, 5, RoundingMode.HALF_EVEN);
		return ratio.multiply(number);
	}
	
	public static BigDecimal percentageOf(Double percent, Integer number) {
		return percentageOf(percent, new BigDecimal(number));
	}

	public static Double round(Double num) {
		return round(num,2);
	}
	
	public static Double round(Double num,int Scale) {
		// new BigDecimal(double) keeps the exact binary value, so 2.675 (stored as slightly below
		// 2.675) rounds to 2.67, not 2.68.
		BigDecimal bd = new BigDecimal(num).setScale(Scale,RoundingMode.HALF_EVEN);
		return bd.doubleValue();
	}
	
	public static <E> Integer totalMoneyVals(Collection<E> list, ToIntFunction<E> f) {
		// A null collection totals 0, the same as an empty one.
		if(list == null) {
			return 0;
		}
		// Summing in a long means int overflow across many elements is caught by the range check
		// below rather than wrapping.
		Long total = 0l;
		for(E e : list) {
			total= total + f.applyAsInt(e);
		}
		if((total >= Integer.MIN_VALUE) && (total <= Integer.MAX_VALUE)) {
			return total.intValue();
		}
		// The message names whichever bound the total crossed.
		throw ValidateErrorCodes.AMOUNT_OVERFLOW.err(
				(total < Integer.MIN_VALUE) ? "should not be less than " + FormatterUtil.money(Integer.MIN_VALUE)
						: "should not exceed " + FormatterUtil.money(Integer.MAX_VALUE));
	}
	
	public static Integer multiplyMoneyVals(Integer val1, Integer val2) {
		try {
			// multiplyExact throws ArithmeticException on int overflow, which is turned into the
			// AMOUNT_OVERFLOW validation error.
			return Math.multiplyExact(val1, val2);
		}catch(ArithmeticException ex) {
			throw ValidateErrorCodes.AMOUNT_OVERFLOW.err("should not exceed " + FormatterUtil.money(Integer.MAX_VALUE));
		}
	}
	
	/**
	 * Shared constants used as the divisor in intValue_ and in the percentage and divideBy100
	 * helpers.
	 */
	private static final BigDecimal _1 = new BigDecimal(1);
	private static final BigDecimal _100 = new BigDecimal(100);
	
}
