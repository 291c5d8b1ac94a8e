/*
 * String helpers: random letter, digit and password generation, truncation, and replacement of
 * partner placeholders in messages.
 */
package com.obtano.gazelle.shared.util;

import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.PartnerProperties;

import java.security.SecureRandom;

public class StringUtil
{
    /**
     * One shared generator, used only by generatePassword; the other generators use Math.random.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public static String generateRandomAlphabet(int length, boolean capital)
    {
        String ret = "";
        for (int i = 0; i < length; i++)
        {
            String alphabet = null;
            
            if (capital)
            {
                alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            }
            else
            {
                alphabet = "abcdefghijklmnopqrstuvwxyz";
            }
            // Math.random() is below 1, so the index runs from 0 to 25 and substring always takes
            // exactly one letter.
            int character = (int) (Math.random() * alphabet.length());
            String s = alphabet.substring(character, character + 1);
            ret += s;
        }

        return ret;
    }
    
    /**
     * Returns length random digits; a zero or negative length gives "".
     */
    public static String generateRandomNumber(int length)
    {
        String ret = "";
        for (int i = 0; i < length; i++)
        {
            String number = "0123456789";
            int character = (int) (Math.random() * 10);
            String s = number.substring(character, character + 1);
            ret += s;
        }

        return ret;
    }

    
    /**
     * Builds length - 3 lowercase letters followed by digits up to length. For example, 8 gives
     * five letters then three digits, while 2 gives two digits only, because the first loop does
     * not run.
     */
    public static String generatePassword(int length)
    {
        String ret = "";
        int i = 0;
        for (i = 0; i < length - 3; i++)
        {
            String alphabet = "abcdefghijklmnopqrstuvwxyz";
            int character = SECURE_RANDOM.nextInt(alphabet.length());
            String s = alphabet.substring(character, character + 1);
            ret += s;
        }

        for (; i < length; i++)
        {
            String numbers = "0123456789";
            int character = SECURE_RANDOM.nextInt(numbers.length());
            String s = numbers.substring(character, character + 1);
            ret += s;
        }

        return ret;
    }
    
    /**
     * Null gives "". Longer strings are cut to their first maxLangth chars, so "abcdef" with 3
     * gives "abc".
     */
    public static String shortenString(String string, int maxLangth)
    {
        String ret = "";
        if (string == null) return "";
        
        if (string.length() > maxLangth)
        {
            ret = string.substring(0, maxLangth);
        }
        else
        {
            ret = string;
        }
        
        return ret;
    }
    
    /**
     * Replace variables with partner text
     * @param message the message containing the variables
     * @param gazelleContext context providing the partner properties
     * @return The message with variables replaced
     */
    public static String getPartnerMessage(String message, GazelleContext gazelleContext)
    {
        return getPartnerMessage(message, gazelleContext.getPartnerProperties());
    }
    
    /**
     * Replace variables with partner text
     * @param message the message containing the variables
     * @param partnerProperties the partner texts to insert
     * @return The message with variables replaced
     */
    public static String getPartnerMessage(String message, PartnerProperties partnerProperties)
    {
        // Replaces every occurrence of the three placeholders; other text in braces is left
        // unchanged.
        String result = message;
        result = result.replace("{PRODUCTNAMESHORT}", partnerProperties.getProductNameShort());
        result = result.replace("{COMPANYNAMESHORT}", partnerProperties.getCompanyNameShort());
        result = result.replace("{SUPPORTURL}", partnerProperties.getSupportURL());
        return result;
    }
}
