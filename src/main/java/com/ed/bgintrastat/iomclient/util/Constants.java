/*
 * Shared constant values for the client: default user and operator ids, declaration type and
 * function names, a currency code, exemption and simplification keys, a status code, an icon
 * resource path and integer report type ids.
 */
package com.ed.bgintrastat.iomclient.util;

public class Constants {
    /**
     * The private constructor keeps the class from being instantiated, so its members are only
     * reached statically.
     */
    private Constants() {}

    /**
     * Built with new Integer, so this is a distinct object, and comparing it with == against
     * another Integer holding 1 can be false; compare with equals.
     */
    public static final Integer DEFAULT_USER_ID = new Integer(1);
    public static final Integer DEFAULT_OPERATOR_ID = new Integer(1);

    public static final String ARRIVAL_DECLARATION = "ARRIVAL";
    public static final String DISPATCH_DECLARATION = "DISPATCH";
    public static final String CORRECTIVE_DECLARATION = "CORRECTIVE";

    public static final String MONTH_FUNC = "MONTH";
    public static final String REGULAR_FUNC = "REGULAR";
    /**
     * TotalAmountManager compares a declaration's function text against this value with equals to
     * choose its corrective formula, so the exact text matters.
     */
    public static final String CORRECTIVE_FUNC = "CORRECTIVE";

    public static final String BGN_CURRENCY_CODE = "BGN";
    
    public static final String ARRIVALS_EXEMPTION = "arrivals-exemption";
    public static final String ARRIVALS_SIMPLY = "arrivals-simplification";
    public static final String DISPATCHES_EXEMPTION = "dispatches-exemption";
    public static final String DISPATCHES_SIMPLY = "dispatches-simplification";
    
    public static final String A_STATUS_RECEIVED = "A"; 
    
    //Icon
    public static final String IOM_SMALL_ICON = "/com/ed/bgintrastat/iomclient/img/nra_logo_16x16.png";
    
    //Reports types
    public static final int BRIEF_REGULAR_ARRIVAL_REPORT = 1;
    /**
     * Each report type id is a distinct integer from 1 to 10.
     */
    public static final int FULL_REGULAR_ARRIVAL_REPORT = 2;
    public static final int BRIEF_REGULAR_DISPATCH_REPORT = 3;
    public static final int FULL_REGULAR_DISPATCH_REPORT = 4;
    public static final int BRIEF_CORRECT_ARRIVAL_REPORT = 5;
    public static final int FULL_CORRECT_ARRIVAL_REPORT = 6;
    public static final int BRIEF_CORRECT_DISPATCH_REPORT = 7;
    public static final int FULL_CORRECT_DISPATCH_REPORT = 8;
    public static final int LEDGER_ARRIVAL_REPORT = 9;
    public static final int LEDGER_DISPATCH_REPORT = 10;
}
