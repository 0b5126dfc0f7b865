/*
 * Base class shared by every item subclass: id, UUID, name, amount, stock, price, cost, storage
 * and pantry date. Money values are BigDecimal; transient fields are left out of serialization.
 */
package app.model;

import app.options.PantryDate;

import java.math.BigDecimal;

public abstract class Ingredient {
    public int mID;
    public String mUUID = "";
    public int mPref = 0;
    public transient String mSearchName = "";
    public String mName = "";
    public double mAmount = 0.0;
    public BigDecimal mRest = new BigDecimal(0);
    /**
     * Built from a string, so it carries scale 2 and prints as 0.00.
     */
    public BigDecimal mPrice = new BigDecimal("0.00");
    public BigDecimal mPriceAmo = new BigDecimal(1);
    public BigDecimal mCost = new BigDecimal("0.00");
    public int mStorage = 0;
    public PantryDate mPantryDateType = PantryDate.MNF;
    public long mPantryDate;
    public String mNote = "";
    public transient String mDateProdString;


}
