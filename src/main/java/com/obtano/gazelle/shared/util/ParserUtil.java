/*
 * Lenient parsing helpers that fall back to a default instead of throwing.
 */
package com.obtano.gazelle.shared.util;

public class ParserUtil
{
    public static int parseInt(String s)
    {
        return parseInt(s, 0);
    }

    /**
     * Returns def for null or unparsable text: "12a" gives def, while "42" gives 42.
     */
    public static int parseInt(String s, int def)
    {
        int ret = def;
        if (s == null)
        {
            return ret;
        }
        else
        {
            try
            {
                ret = Integer.parseInt(s);
            } catch (Exception e)
            {
            }
        }
        return ret;
    }

    /**
     * Returns obj unless it is null, in which case def.
     */
    public static Object nz(Object obj, Object def)
    {
        if (obj != null)
        {
            return obj;
        }
        else
        {
            return def;
        }

    }
}
