/*
 * Static helpers around items: walking the class hierarchy, computing tax at two decimals,
 * deriving selling and cost prices for a branch, finding an item's stock, tax code or
 * brand-supplier link, and turning attribute lists into delimited strings and back. The price
 * methods build on the tax methods: getSellingPrice calls getNonStockSellingPrice, which calls the
 * branch overload of getTax. getCostPrice reads an average from the running sums that
 * updateStockQuantity keeps on the item. Packed strings put ":::" between a name and its value,
 * ";;;" between entries and "~~~" between options, and the simple-string helpers shrink these
 * markers to one character.
 */
package com.obtano.gazelle.shared.util;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

/**
 * <p>Helper class for Items</p>
 * Contains various helper functions for TblItem. 
 *
 */
public class ItemUtil
{
    /**
     * Caps the number of upward steps the hierarchy walks take, so a parent chain that loops
     * through several classes still ends.
     */
    private static final int MAX_DEPTH = 25;

    /**
     * Walks up the class hierarchy (a root class is its own parent) and returns the class just below the root
     */
    public static TblClass getBaseClass(TblClass tblClass_)
    {
        TblClass tblClass = tblClass_;
        if (tblClass == null)
        {
            return tblClass;
        }
        
        // Holds the class one step below tblClass during the walk; it is what gets returned once
        // tblClass reaches the root.
        TblClass tblClassChild = null;
        TblClass tblClassParent = tblClass.getTblClass();
        // A class with no parent, or whose parent has its own id, is a root; a root passed in is
        // returned as is.
        if (tblClassParent == null || tblClassParent.getClassId().equals(tblClass.getClassId()))
        {
            return tblClass;
        }
        else
        {
            int i = 0;
            // Example: C's parent is B, B's parent is A, and A is its own parent. Starting at C,
            // the first pass moves to B, and the second moves to A with child B. A's parent then
            // equals A, so B is returned.
            while (true)
            {
                if (tblClassParent != null && !tblClassParent.getClassId().equals(tblClass.getClassId()))
                {
                    tblClassChild = tblClass;
                    tblClass = tblClassParent;
                    tblClassParent = tblClass.getTblClass();

                    i++;                
                    // After MAX_DEPTH + 1 steps the walk stops and returns the class below the one
                    // it reached, without going on to the root.
                    if (i > MAX_DEPTH)
                    {
                        break;
                    }
                }
                else
                {
                    break;
                }
            }
        }

        return tblClassChild;
    } 

    /**
     * Returns true when child equals parent, or when parent is found among child's ancestors using
     * equals. The walk ends with false at a root (no parent, or a parent with the same id) or
     * after MAX_DEPTH + 1 steps. Child must be non-null.
     */
    public static boolean isChildClassOf(TblClass child, TblClass parent)
    {
        if (child.equals(parent))
        {
            return true;
        }
        
        TblClass tmp = child;
        TblClass parentClass = tmp.getTblClass();
        
        if (parentClass == null)
        {
            return false;
        }
        
        int i = 0;
        while (true)
        {
            if (parentClass != null && !parentClass.getClassId().equals(tmp.getClassId()))
            {
                if (parentClass.equals(parent))
                {
                    return true;
                }
                
                tmp = parentClass;
                parentClass = tmp.getTblClass();

                i++;
                if (i > MAX_DEPTH)
                {
                    break;
                }
            }
            else
            {
                break;
            }
        }

        return false;
    }

    /**
     * The rate is picked with rising priority: the branch's own percentage, then its tax code's
     * rate, then tblInputTaxCode's rate when one is given. For an amount that already contains
     * tax, the tax part is amount * p / (100 + p), so 110 at 10 % gives 10.00. Otherwise it is
     * amount * p / 100, so 100 at 10 % gives 10.00. Both results are rounded half-up to two
     * decimals.
     */
    public static BigDecimal getTax(BigDecimal amount, TblBranch tblBranch, boolean amountInclusiveTax, TblTaxCode tblInputTaxCode)
    {
        double taxPercent = tblBranch.getTaxPercent();
        if (tblBranch.getTblTaxCode() != null)
        {
            taxPercent = tblBranch.getTblTaxCode().getTaxRate();
        }
        
        if (tblInputTaxCode != null)
        {
            taxPercent = tblInputTaxCode.getTaxRate();
        }
        
        if (amountInclusiveTax)
        {
            BigDecimal result = amount.multiply(new BigDecimal(taxPercent / (100.0 + taxPercent)), NumberUtil.getMathContext());
            return result.setScale(2, RoundingMode.HALF_UP);
        }
        else
        {
            BigDecimal result = amount.multiply(new BigDecimal(taxPercent / 100.0), NumberUtil.getMathContext());
            return result.setScale(2, RoundingMode.HALF_UP);
        }
    }
    
    public static BigDecimal getTax(BigDecimal amount, TblSupplier tblSupplier, boolean amountInclusiveTax)
    {
        // A null amount counts as zero and gives 0.00. Unlike the branch overload, a supplier's
        // tax code, when set, replaces the supplier's percentage, and no override code is taken.
        if (amount == null) amount = BigDecimal.ZERO;
        
        double taxPercent = tblSupplier.getTaxPercent();
        if (tblSupplier.getTblTaxCode() != null)
        {
            taxPercent = tblSupplier.getTblTaxCode().getTaxRate(); 
        }
        
        if (amountInclusiveTax)
        {
            BigDecimal result = amount.multiply(new BigDecimal(taxPercent / (100.0 + taxPercent)), NumberUtil.getMathContext());
            return result.setScale(2, RoundingMode.HALF_UP);
        }
        else
        {
            BigDecimal result = amount.multiply(new BigDecimal(taxPercent / 100.0), NumberUtil.getMathContext());
            return result.setScale(2, RoundingMode.HALF_UP);
        }
    }

    /**
     * Gets the item's selling price for logged in branch - incl. tax conversion and currency conversion
     * @param tblItem the item
     * @param tblBranch branch of response context
     * @param gazelleContext Gazelle's context
     * @return return the price
     */
    public static BigDecimal getSellingPrice(TblItem tblItem, TblBranch tblBranch, GazelleContext gazelleContext)
    {
        //Search stock
        TblStock tblStock = null;
        // Uses the first stock row whose branch equals tblBranch. When one exists, its own selling
        // price is returned rounded, skipping the adjustment, tax and currency steps below.
        for (TblStock tblStock_ : tblItem.getTblStocks())
        {
            if (tblStock_.getTblBranch().equals(tblBranch))
            {
                tblStock = tblStock_;
                break;
            }
        }

        //Check stock found
        if (tblStock != null)
        {
            return tblStock.getSellingPrice().setScale(2, RoundingMode.HALF_UP);
        }
        else
        {
            //Take item's selling price and adjust by percentage - FOR NON-STOCK ITEM
            BigDecimal sellingPrice = tblItem.getBaseSellingPrice();
            // Non-stock items start from the base price scaled by the branch's retail adjustment:
            // a base of 100 with 5 % becomes 105.
            sellingPrice = sellingPrice.multiply(new BigDecimal(1 + tblBranch.getRetailPriceAdjustmentPercent() / 100.0), NumberUtil.getMathContext());

            //Convert tax if it is a taxable item
            if (tblItem.isTaxable())
            {
                // Tax is converted from the HQ branch's pricing basis to this branch's; untaxed
                // items keep the adjusted price.
                sellingPrice = ItemUtil.getNonStockSellingPrice(sellingPrice, gazelleContext.getHqTblBranch(), tblBranch);
            }

            //Convert currency
            if (tblBranch.getTblCountry() != null)
            {
                // Currency is converted only when the branch has a country, using the rate
                // CurrencyUtil gives for this branch's and the HQ branch's countries. Rounding to
                // two decimals happens last.
                sellingPrice = CurrencyUtil.convertCurrency(sellingPrice, CurrencyUtil.getExchangeRate(tblBranch.getTblCountry(), gazelleContext.getHqTblBranch().getTblCountry()));
            }
            
            return sellingPrice.setScale(2, RoundingMode.HALF_UP);
        }
    }
    
    /**
     * Moves a price between tax-inclusive and tax-exclusive bases. With HQ inclusive and the
     * branch exclusive, 110 with HQ at 10 % loses 10.00 and becomes 100. With HQ exclusive and the
     * branch inclusive, branch tax is added. With both inclusive and different percentages, HQ tax
     * is removed and branch tax added, so 110 with HQ at 10 % and the branch at 15 % becomes 100
     * and then 115. Any other combination leaves the price unchanged.
     */
    public static BigDecimal getNonStockSellingPrice(BigDecimal sellingPrice, TblBranch hqTblBranch, TblBranch tblBranch)
    {
        if (hqTblBranch.isPriceIncludesTax() && !tblBranch.isPriceIncludesTax())
        {
            //HQTax is inclusive, remove HQTax to get non-taxed
            BigDecimal hqIncludedTax = ItemUtil.getTax(sellingPrice, hqTblBranch, true, null);
            sellingPrice = sellingPrice.subtract(hqIncludedTax, NumberUtil.getMathContext());
        }
        else if (!hqTblBranch.isPriceIncludesTax() && tblBranch.isPriceIncludesTax())
        {
            //HQTax is not inclusive, add branch Tax
            BigDecimal branchTax = ItemUtil.getTax(sellingPrice, tblBranch, false, null);
            sellingPrice = sellingPrice.add(branchTax, NumberUtil.getMathContext());
        }
        else if (hqTblBranch.isPriceIncludesTax() && tblBranch.isPriceIncludesTax()
                && hqTblBranch.getTaxPercent() != tblBranch.getTaxPercent())
        {
            //Both are inclusive, remove hq tax and add branch tax
            BigDecimal hqIncludedTax = ItemUtil.getTax(sellingPrice, hqTblBranch, true, null);
            sellingPrice = sellingPrice.subtract(hqIncludedTax, NumberUtil.getMathContext());
            BigDecimal branchTax = ItemUtil.getTax(sellingPrice, tblBranch, false, null);
            sellingPrice = sellingPrice.add(branchTax, NumberUtil.getMathContext());
        }
        
        return sellingPrice;
    }

    /**
     * Gets the item's base cost price for logged in branch - incl. currency conversion
     * @param tblItem tblItem the item
     * @param tblBranch branch of response context
     * @param gazelleContext Gazelle's context
     * @return the price
     */
    public static BigDecimal getBaseCostPrice(TblItem tblItem, TblBranch tblBranch, GazelleContext gazelleContext)
    {
        //Get cost price
        BigDecimal costPrice = tblItem.getBaseCostPrice();

        //Convert currency
        costPrice = CurrencyUtil.convertCurrency(costPrice, CurrencyUtil.getExchangeRate(tblBranch.getTblCountry(), gazelleContext.getHqTblBranch().getTblCountry()));

        // Unlike getCostPrice, the running average is ignored and the item's base cost is
        // converted directly.
        return costPrice.setScale(2, RoundingMode.HALF_UP);
    }
    
    /**
     * Gets the item's cost price for logged in branch - incl. currency conversion
     * @param tblItem tblItem the item
     * @param tblBranch branch of response context
     * @param gazelleContext Gazelle's context
     * @return the price
     */
    public static BigDecimal getCostPrice(TblItem tblItem, TblBranch tblBranch, GazelleContext gazelleContext)
    {
        //Get cost price
        BigDecimal costPrice = tblItem.getBaseCostPrice();
        // The running average replaces the base cost whenever it is nonzero at two decimals. A
        // zero running quantity yields 0.00 here, so the base cost is used.
        BigDecimal runningCostPrice = getUnitCost(tblItem.getRunningUnitCostSum(), tblItem.getRunningQtySum());
        if (!NumberUtil.bigDecimalEquals(runningCostPrice, BigDecimal.ZERO))
        {
            costPrice = runningCostPrice;
        }

        //Convert currency
        costPrice = CurrencyUtil.convertCurrency(costPrice, CurrencyUtil.getExchangeRate(tblBranch.getTblCountry(), gazelleContext.getHqTblBranch().getTblCountry()));

        return costPrice.setScale(2, RoundingMode.HALF_UP);
    }
    
    /**
     * Average unit cost is the running cost sum divided by the running quantity, both stored as
     * strings: "250" over "10" gives 25.00, and a zero quantity gives 0.00. The quantity must
     * parse as an int, so non-numeric or out-of-range text makes parseInt throw.
     */
    private static BigDecimal getUnitCost(String runningUnitCostSum, String runningQtySum)
    {
        BigDecimal finalUnitCost = BigDecimal.ZERO;
        
        int runningQty = 0;
        runningQty = Integer.parseInt(runningQtySum);
        BigDecimal runningUnitCost = new BigDecimal(runningUnitCostSum);
        if (runningQty != 0)
        {
            finalUnitCost = runningUnitCost.divide(new BigDecimal(runningQty), NumberUtil.getMathContext());
        }
        
        return finalUnitCost.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Returns the first stock whose branch equals tblBranch, or null when the item has none for
     * that branch.
     */
    public static TblStock getStock(TblItem tblItem, TblBranch tblBranch)
    {
        TblStock ret = null;
        for (TblStock tblStock : tblItem.getTblStocks()) 
        {
            if (tblStock.getTblBranch().equals(tblBranch))
            {
                ret = tblStock;
                break;
            }
        }
        return ret;
    }

    /**
     * Null when the item has no stock in the branch; otherwise the tax code set on that stock row.
     */
    public static TblTaxCode getTaxCode(TblItem tblItem, TblBranch tblBranch) 
    {
        TblStock ret = getStock(tblItem, tblBranch);
        if (ret == null) return null;
        
        return ret.getTblTaxCode();
    }

    /**
     * Goes from the item's current brand-supplier link to its brand, then searches all of that
     * brand's links for one with the given supplier, returning null when none matches. The item's
     * link must be non-null, since it is dereferenced at once.
     */
    public static TblBrandTblSupplier getTblBrandTblSupplier(TblItem tblItem, TblSupplier tblSupplier)
    {
        TblBrandTblSupplier ret = null;
        
        TblBrand tblBrand = tblItem.getTblBrandTblSupplier().getTblBrand();
        for (TblBrandTblSupplier link : tblBrand.getTblBrandTblSuppliers()) 
        {
            if (link.getTblSupplier().equals(tblSupplier)) 
            {
                ret = link;
                break;
            }
        }
        
        return ret;
    }

    /**
     * Joins entries as Name:::Options with ";;;" between them and replaces commas in options with
     * "~~~". For example, Color with "Red,Blue" and Size with "S" give
     * "Color:::Red~~~Blue;;;Size:::S". A null or empty list gives "", and each entry's Options
     * must be non-null.
     */
    public static String packVariationAttributes(ArrayList<HashMap<String, String>> data)
    {
        String ret = "";
        if (data != null)
        {
            for (int i = 0; i < data.size(); i++)
            {
                HashMap<String, String> entry = data.get(i);
                String attribute = entry.get("Name");
                String options = entry.get("Options");
                options = options.replace(",", "~~~");
                ret += attribute + ":::" + options;
                
                if (i < data.size() - 1)
                {
                    ret += ";;;";
                }
            }
            return ret;
        }
        else
        {
            return ret;
        }
    }

    /**
     * Reverses packVariationAttributes and turns "~~~" back into commas. Each entry needs a ":::"
     * separator, because its second part is read without a length check. Null or empty input gives
     * an empty list.
     */
    public static ArrayList<HashMap<String, String>> unpackVariationAttributes(String str)
    {
        ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
        if (str != null && !str.isEmpty())
        {
            for (String oneAttribute : str.split(";;;"))
            {
                String[] splitted = oneAttribute.split(":::");
                
                String attribute = splitted[0];
                String options = splitted[1];
                options = options.replace("~~~", ",");
                
                HashMap<String, String> newEntry = new HashMap<String, String>();
                // The ID is a new random integer on each call, so the same string unpacked twice
                // yields different IDs.
                newEntry.put("ID", ((Integer) new Random().nextInt()).toString());
                newEntry.put("Name", attribute);
                newEntry.put("Options", options);
                ret.add(newEntry);
            }
            return ret;
        }
        else
        {
            return ret;
        }
    }
    
    /**
     * Joins entries as Attribute:::Value with ";;;" between them. Values are written as they are,
     * so a null one becomes the text "null".
     */
    public static String packItemAttributes(ArrayList<HashMap<String, String>> data)
    {
        String ret = "";
        if (data != null)
        {
            for (int i = 0; i < data.size(); i++)
            {
                HashMap<String, String> entry = data.get(i);
                String attribute = entry.get("Attribute");
                String value = entry.get("Value");
                ret += attribute + ":::" + value;

                if (i < data.size() - 1)
                {
                    ret += ";;;";
                }
            }
            return ret;
        }
        else
        {
            return ret;
        }
    }

    /**
     * Splits on ";;;" and then ":::". Since split drops trailing empty parts, an entry such as
     * "Size:::" has only one part and gets an empty Value. Null or empty input gives an empty
     * list.
     */
    public static ArrayList<HashMap<String, String>> unpackItemAttributes(String str)
    {
        ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
        if (str != null && !str.isEmpty())
        {
            for (String oneAttribute : str.split(";;;"))
            {
                String[] splitted = oneAttribute.split(":::");
                
                String attribute = splitted[0];
                String value = "";
                if (splitted.length > 1) value = splitted[1];
                
                HashMap<String, String> newEntry = new HashMap<String, String>();
                // A random ID per entry, regenerated on every call.
                newEntry.put("ID", ((Integer) new Random().nextInt()).toString());
                newEntry.put("Attribute", attribute);
                newEntry.put("Value", value);
                ret.add(newEntry);
            }
            return ret;
        }
        else
        {
            return ret;
        }
    }

    /**
     * Get the simplified version of item attribute string <br>
     * Removes all the "special" characters for clearer lookups and parsing
     * @param str the item attribute string
     * @return the simplified version - for searching etc.
     */
    public static String getSimpleFromActualItemAttributeString(String str)
    {
        // Example: "Color:::Red;;;Size:::M" becomes "Color:Red;Size:M".
        String ret = str;
        ret = ret.replace(":::", ":");
        ret = ret.replace("~~~", "~");
        ret = ret.replace(";;;", ";");
        return ret;
    }
    
    /**
     * Get the actual item attribute string from simple version. Simple version gotten from <br>
     * getSimpleFromActualItemAttributeString
     * @param str the simplified item attribute string
     * @return the actual item attribute string
     */
    public static String getActualFromSimpleItemAttributeString(String str)
    {
        // Expands every single ":", "~" and ";" to its triple marker, so "Color:Red;Size:M"
        // becomes "Color:::Red;;;Size:::M".
        String ret = str;
        ret = ret.replace(":", ":::");
        ret = ret.replace("~", "~~~");
        ret = ret.replace(";", ";;;");
        return ret;
    }
    
    /**
     * Returns "" for a null header or a null or empty packed string; otherwise unpacks the
     * attributes and delegates to the list overload.
     */
    public static String getItemVariationName(TblItem variationHeader, String packedItemAttributes)
    {
        String name = "";
        if (variationHeader != null && packedItemAttributes != null && !packedItemAttributes.isEmpty())
        {
            ArrayList<HashMap<String, String>> itemAttributes = unpackItemAttributes(packedItemAttributes);

            name = getItemVariationName(variationHeader, itemAttributes);
        }

        return name;
    }

    /**
     * Adds the values, in list order and in brackets, after the header's name: "Shirt" with Red
     * and M gives "Shirt (Red, M)". An empty list gives just "Shirt", and a null header or list
     * gives "".
     */
    public static String getItemVariationName(TblItem variationHeader, ArrayList<HashMap<String, String>> itemAttributes)
    {
        String name = "";
        if (variationHeader != null && itemAttributes != null)
        {
            name = variationHeader.getName();

            if (!itemAttributes.isEmpty())
            {
                name += " (";
            }

            for (int i = 0; i < itemAttributes.size(); i++)
            {
                HashMap<String, String> entry = itemAttributes.get(i);
                String value = entry.get("Value");

                name += value;

                if (i < itemAttributes.size() - 1)
                {
                    name += ", ";
                }
            }

            if (!itemAttributes.isEmpty())
            {
                name += ")";
            }

            return name;
        }
        else
        {
            return name;
        }
    }
    
    public static String getShortItemVariationName(TblItem variation, TblItem variationHeader)
    {
        // Strips every occurrence of the header's name and every bracket, then trims: "Shirt (Red,
        // M)" under "Shirt" becomes "Red, M".
        return variation.getName().replace(variationHeader.getName(), "").replace("(", "").replace(")", "").trim();
    }

    /**
     * Compares only the number of entries in the two lists; keys and values are not inspected.
     * Both lists must be non-null.
     */
    public static boolean checkItemAttributesAgainstVariationAttributes(ArrayList<HashMap<String, String>> itemAttributes, ArrayList<HashMap<String, String>> variationAttributes)
    {
        if (itemAttributes.size() != variationAttributes.size())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static void sortItemAttributes(ArrayList<HashMap<String, String>> itemAttributes)
    {
        // Sorts in place by the "Attribute" value in ascending, case-sensitive String order; every
        // entry needs a non-null Attribute.
        Collections.sort(itemAttributes, new Comparator<HashMap<String, String>>() 
        {
            @Override
            public int compare(HashMap<String, String> arg0, HashMap<String, String> arg1) 
            {
                return arg0.get("Attribute").compareTo(arg1.get("Attribute"));
            }
        });
    }

    /**
     * Computes oldQuantity + changed and, when that is negative, throws GazelleException unless
     * the shared below-stock setting allows it. The check comes before any change, so a throw
     * leaves the item untouched. Otherwise it adds changed to the running quantity and changed
     * times the converted unit cost to the running cost sum, then returns whether stock went below
     * zero. The new quantity itself is not stored here.
     */
    public static boolean updateStockQuantity(int oldQuantity, int changed, BigDecimal unitCost, double exchangeRate, TblItem tblItem, TblBranch tblBranch, GazelleContext gazelleContext) throws GazelleException
    {
        boolean belowStockLevel = false;
        //Update stock - check below stock setting
        int newQuantity = oldQuantity + changed;
        if (newQuantity < 0)
        {
            if (!gazelleContext.getSharedSettings().isBelowStock())
            {
                throw new GazelleException();
            }
            belowStockLevel = true;
        }
        
        //Update cost - only for tblItem
        int quantityToAddToCost = changed;
        
        //Update running qty
        BigInteger runningQty = new BigInteger(tblItem.getRunningQtySum());
        BigInteger newQty = runningQty.add(BigInteger.valueOf(quantityToAddToCost));
        tblItem.setRunningQtySum(newQty.toString());
        
        //Update running cost
        BigDecimal runningCost = new BigDecimal(tblItem.getRunningUnitCostSum());
        BigDecimal currentConvertedCost = CurrencyUtil.convertCurrency(unitCost, exchangeRate);
        // Example: sums of "250" over "10", plus 5 units at a converted 30, give "400" over "15",
        // an average of 26.67 in getUnitCost. A negative changed removes cost at the given unit
        // cost.
        BigDecimal increment = currentConvertedCost.multiply(new BigDecimal(quantityToAddToCost), NumberUtil.getMathContext());
        BigDecimal newCost = runningCost.add(increment, NumberUtil.getMathContext());
        tblItem.setRunningUnitCostSum(newCost.toPlainString());
        
        return belowStockLevel;
    }
    
    /**
     * True only when the description contains the marker "~~RENTAL~~"; a null or empty description
     * gives false.
     */
    public static boolean isRentalItem(TblItem tblItem)
    {
        String itemDescription = tblItem.getDescription();
        if (itemDescription != null && !itemDescription.isEmpty())
        {
            if (itemDescription.contains("~~RENTAL~~"))
            {
                return true;
            }
        }
        
        return false;
    }
}
