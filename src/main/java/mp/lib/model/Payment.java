/*
 * Holds one payment's codes, price, multiplier and opt-in status, all fixed at construction,
 * together with a status that can change afterwards, and saves the whole payment as one row of the
 * payments table.
 */
package mp.lib.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

import mp.lib.Logger;

/**
 * One payment and its status: 1 pending (a new one), 2 successful, 3 failed, 0 cancelled. It keeps
 * its row in the payments table.
 */
public class Payment {

	/**
	 * Each object gets a random UUID, so each Payment has its own row, and persisting the same
	 * object again replaces that row.
	 */
	private final String id = UUID.randomUUID().toString();
	/**
	 * It is volatile because it may be set on one thread and read on another; a new payment starts
	 * at 1, pending.
	 */
	private volatile int status = 1;
	/**
	 * Taken once, at construction; only reflection changes it later.
	 */
	private long startTime = System.currentTimeMillis();
	private final String paymentCode;
	private final String priceCode;
	private final double priceAmount;
	private final String priceCurrency;
	private final double creditsMultiplier;
	private final int optInStatus;

	public Payment(String paymentCode, String priceCode, double priceAmount, String priceCurrency,
			double creditsMultiplier, int optInStatus) {
		this.paymentCode = paymentCode;
		this.priceCode = priceCode;
		this.priceAmount = priceAmount;
		this.priceCurrency = priceCurrency;
		this.creditsMultiplier = creditsMultiplier;
		this.optInStatus = optInStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOptInStatus() {
		return optInStatus;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getPaymentCode() {
		return paymentCode;
	}

	public double getCreditsMultiplier() {
		return creditsMultiplier;
	}

	public double getPriceAmount() {
		return priceAmount;
	}

	public String getPriceCurrency() {
		return priceCurrency;
	}

	public String getPriceCode() {
		return priceCode;
	}

	public boolean persist(SQLiteDatabase db) {
		try {
			// INSERT OR REPLACE is keyed on id, so each call overwrites the row with the current
			// status; the values bind in the table's column order.
			db.execSQL("INSERT OR REPLACE INTO payments VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { id, status, optInStatus, startTime, paymentCode,
							creditsMultiplier, priceAmount, priceCurrency, priceCode });
			return true;
		} catch (SQLException e) {
			Logger.log.warnWithError("Payment not persisted", e);
			return false;
		}
	}
}
