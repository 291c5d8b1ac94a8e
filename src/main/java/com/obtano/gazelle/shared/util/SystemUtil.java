package com.obtano.gazelle.shared.util;

import com.obtano.gazelle.shared.system.GazelleContext;

public class SystemUtil
{
    private static final String PUSH_MESSAGE_DELIMITER = "~";
    
    /**
     * Gets a per-branch message 
     * @param message the message to prefix
     * @return message prefixed with the branch code
     */
    public static String appendBranchCodeToPushMessage(String message, GazelleContext gazelleContext)
    {
        // Format is "CODE~message". The branch code must not contain "~".
        return gazelleContext.getTblBranch().getCode() + PUSH_MESSAGE_DELIMITER + message;
    }
    
    public static String getBranchCodeFromPushMessage(String message)
    {
        return message.split(PUSH_MESSAGE_DELIMITER)[0];
    }
    
    public static String getMessageFromPushMessage(String message)
    {
        // Returns all text after the first "~". A message without "~" makes index 1 fail.
        return message.split(PUSH_MESSAGE_DELIMITER, 2)[1];
    }
}
