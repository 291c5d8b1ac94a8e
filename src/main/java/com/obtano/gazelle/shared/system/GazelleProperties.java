/*
 * Wraps a string map of application properties and reads fixed keys from it through returnString,
 * so a missing key reads as an empty string.
 */
package com.obtano.gazelle.shared.system;

import java.io.Serializable;
import java.util.HashMap;

public class GazelleProperties implements Serializable
{
    private static final long           serialVersionUID = 2625980183717068342L;

    private HashMap<String, String> gazelleProperties;

    /**
     * Leaves the map null, so every getter throws until setGazelleProperties supplies a map.
     */
    public GazelleProperties()
    {
    }

    public GazelleProperties( HashMap<String, String> gazelleProperties )
    {
        setGazelleProperties( gazelleProperties );
    }

    public void setGazelleProperties( HashMap<String, String> gazelleProperties )
    {
        this.gazelleProperties = gazelleProperties;
    }

    public HashMap<String, String> getGazelleProperties()
    {
        return gazelleProperties;
    }

    public String getVersion()
    {
        String ret = getGazelleProperties().get( "version" );
        return returnString( ret );
    }

    public String getBuild()
    {
        String ret = getGazelleProperties().get( "build" );
        return returnString( ret );
    }

    public String getBuildDate()
    {
        String ret = getGazelleProperties().get( "buildDate" );
        return returnString( ret );
    }

    public String getLocale()
    {
        String ret = getGazelleProperties().get( "locale" );
        return returnString( ret );
    }

    public String getAppData()
    {
        String ret = getGazelleProperties().get( "appData" );
        return returnString( ret );
    }

    public String getSerial()
    {
        String ret = getGazelleProperties().get( "serial" );
        return returnString( ret );
    }

    public String getPartner()
    {
        String ret = getGazelleProperties().get( "partner" );
        return returnString( ret );
    }

    /**
     * True for any non-empty value, so a track value of false still counts as on.
     */
    public boolean isTrack()
    {
        String ret = getGazelleProperties().get( "track" );
        return !( returnString( ret ).isEmpty() );
    }

    /**
     * Maps null to an empty string so that callers can compare or test isEmpty without a null
     * check.
     */
    private String returnString( String value )
    {
        if ( value == null )
            return "";

        return value;
    }
}
