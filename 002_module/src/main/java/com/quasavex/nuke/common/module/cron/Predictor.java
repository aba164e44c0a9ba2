/*
 * Pairs a parsed cron expression with a start date and asks the expression for its next time after
 * that date. setStartDate moves the base that nextMatchingDate and nextMatchingDateExpired measure
 * from. A malformed expression is rejected at construction with IllegalArgumentException that
 * carries the expression text.
 */
package com.quasavex.nuke.common.module.cron;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * 支持使用cron表达式
 * 
 */
public class Predictor {
	/**
	 * cronExpression
	 */
	private CronExpression	cronExpression;
	/**
	 * startDate
	 */
	private Date			startDate;

	/**
	 * constructor
	 * 
	 * @param expression
	 * @param startDate
	 */
	public Predictor(String expression, Date startDate) {
		try {
			this.cronExpression = new CronExpression(expression);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Illegal cron expression " + expression, e);
		}
		this.startDate = startDate;
	}

	/**
	 * constructor
	 * 
	 * @param expression
	 * @param startDate
	 * @param timeZone
	 */
	public Predictor(String expression, Date startDate, TimeZone timeZone) {
		try {
			this.cronExpression = new CronExpression(expression);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Illegal cron expression " + expression, e);
		}
		// Only this constructor sets a time zone; the other one leaves the expression with
		// whatever zone it has by default.
		this.cronExpression.setTimeZone(timeZone);
		this.startDate = startDate;
	}

	/**
	 * 获取下一次计算结果
	 * 
	 * @return next date
	 */
	public Date nextMatchingDate() {
		// Delegates to getTimeAfter with the stored start date, so the result changes only when
		// setStartDate changes that date.
		return cronExpression.getTimeAfter(startDate);
	}

	/**
	 * 最接近的时间是否已经过期
	 * 
	 * @return expired
	 */
	public boolean nextMatchingDateExpired() {
		// A missing start date counts as expired, and returning here keeps getTimeAfter from being
		// called with null.
		if (startDate == null) {
			return true;
		}
		// Expired means the next match is already in the past: if getTimeAfter gives 10:00 for a
		// 09:00 start and the time is now 10:30, this returns true.
		return nextMatchingDate().before(new Date());
	}

	/**
	 * 设置开始时间
	 * 
	 * @param startDate
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * 获取startDate
	 * 
	 * @return startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @return cronExpression
	 */
	public CronExpression getCronExpression() {
		return cronExpression;
	}
}
