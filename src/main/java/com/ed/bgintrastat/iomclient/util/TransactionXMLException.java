/*
 * Checked exception for transaction XML handling that carries either a generic invalid-file
 * message or one naming the bad element.
 */
package com.ed.bgintrastat.iomclient.util;

public class TransactionXMLException
    extends Exception
{      
    private String message;
    public TransactionXMLException(String wrongElement)
    {
        this.message = "Wrong data for " + wrongElement;;
    }
    
    public TransactionXMLException()
    {
        this.message = "Invalid XML file";
    }
    
    public String getMessage()
    {
        return this.message;
    }
}
