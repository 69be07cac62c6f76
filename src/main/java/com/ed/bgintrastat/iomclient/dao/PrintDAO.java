/*
 * Prints one declaration as a JasperReports document. runReport turns a numeric report type and a
 * year into a .jrxml template in the rep folder under the working directory. It also picks the
 * matching SQL builder and fills a parameter map with that SQL text and operator details. The
 * template is then loaded, compiled, filled over the connection inherited from AbstractDAO and
 * shown in IOMJasperViewer. The ten SQL builders share one shape: a select over a single
 * INTRASTAT_DECLARATION row and its ISD_TRANSACTIONS lines, joined to lookup tables. They differ
 * in arrival versus dispatch columns, a second operator join for full forms, and a state filter
 * for corrective forms. The only instance state is defaultPath, set once by the constructor and
 * read by every template lookup.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.util.IOMJasperViewer;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * The Object type argument and the null-returning buildObject mean rows are never mapped to
 * objects here. Result sets are consumed only by the JasperReports fill, and the inherited part
 * used is the connection handling (startDBConnection, stopDBConnection and the iomConnection
 * field).
 */
public class PrintDAO extends AbstractDAO<Object> {

    /**
     * Absolute path of the rep folder, always ending in File.separator, so a bare template name
     * can be appended directly. It stays null if the working directory could not be resolved, and
     * every path built from it then starts with the text "null".
     */
    private String defaultPath;

    /**
     * The template folder is resolved once, here, against the process working directory at
     * construction time. A later change of working directory does not move where this instance
     * looks for templates.
     */
    public PrintDAO() {
        super(null);
        // Must run before runReport, because both the template File and the SUBREPORT_DIR
        // parameter are built from defaultPath.
        setDefaultReportPath();
    }

    /**
     * Takes a declaration id, a report type and a reference year. Going by the template names,
     * types 1 to 8 alternate arrivals (odd) and dispatches (even) across brief regular, full
     * regular, brief corrective and full corrective. Types 9 and 10 are the arrival and dispatch
     * ledgers. Nothing is returned. Any exception from building, loading, compiling, filling or
     * viewing is logged and rethrown as a RuntimeException, so the caller can tell a failed report.
     */
    public void runReport(int id, int type, int year) {
        try {
            // Parameter map handed to JasperFillManager. Keys must match parameter names declared
            // in the chosen template. Every path below puts SQL, plus TDP_BULSTAT and possibly
            // other TDP_ keys, and showStatProc is added after the switch for all types.
            Map<String, Object> pars = new HashMap<String, Object>();
            // Stays null, with no SQL entry added, when type is outside 1 to 10, because no case
            // matches and the switch has no default.
            File rep = null;
            // A fresh OperatorDAO is made on each call. It is used only to ask whether the current
            // user is a TDP user and, if so, to read the operator with
            // Constants.DEFAULT_OPERATOR_ID.
            OperatorDAO opdDAO = new OperatorDAO();
            // Cases are grouped by which extra operator parameters their templates receive, not by
            // arrival or dispatch. Inside each group an if-chain on the same type picks the
            // template and SQL builder.
            switch (type) {
                // brief forms and ledgers
                case Constants.BRIEF_REGULAR_ARRIVAL_REPORT:
                case Constants.BRIEF_REGULAR_DISPATCH_REPORT:
                case Constants.BRIEF_CORRECT_ARRIVAL_REPORT:
                case Constants.BRIEF_CORRECT_DISPATCH_REPORT:
                case Constants.LEDGER_ARRIVAL_REPORT:
                // All six types in this group get the same single extra parameter, TDP_BULSTAT,
                // after the if-chain below chooses template and SQL.
                case Constants.LEDGER_DISPATCH_REPORT: {
                    if (type == Constants.BRIEF_REGULAR_ARRIVAL_REPORT) {
                        rep = new File(defaultPath + "BriefRegularArrivals.jrxml");
                        // The SQL is sent as a parameter rather than run here. The query is
                        // executed only during fillReport, over the connection opened just before
                        // it.
                        pars.put("SQL", briefRegularArrivalSql(id, year));
                        System.out.println(">>>>>>>>>>>>>>> 5");
                    } else if (type == Constants.BRIEF_REGULAR_DISPATCH_REPORT) {
                        // Dispatch templates split on the year, while arrival templates do not.
                        // For example, year 2021 selects BriefRegularDispatches.jrxml and 2022 or
                        // later selects BriefRegularDispatches2022.jrxml. Both branches use the
                        // same SQL text, so only the layout differs.
                        if (year <= 2021) {
                            rep = new File(defaultPath + "BriefRegularDispatches.jrxml");
                            pars.put("SQL", briefRegularDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 6");
                        } else {
                            // Same SQL as the older branch. A later layout change for dispatches
                            // would need only a new template name here, unless the new layout
                            // reads different columns.
                            rep = new File(defaultPath + "BriefRegularDispatches2022.jrxml");
                            pars.put("SQL", briefRegularDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 6");
                        }
                    } else if (type == Constants.BRIEF_CORRECT_ARRIVAL_REPORT) {
                        // Corrective arrivals use a builder that adds the NR and
                        // ISD_TRANSACTIONS_STATE columns and drops transaction lines whose STATE
                        // is null.
                        rep = new File(defaultPath + "BriefCorrectiveArrivals.jrxml");
                        pars.put("SQL", briefCorrectiveArrivalSql(id, year));
                        System.out.println(">>>>>>>>>>>>>>> 7");
                    } else if (type == Constants.BRIEF_CORRECT_DISPATCH_REPORT) {
                        // Same year rule as regular dispatches: 2021 and earlier use
                        // BriefCorrectiveDispatches.jrxml, and 2022 onward the 2022 template. The
                        // SQL text is identical either way.
                        if (year <= 2021) {
                            rep = new File(defaultPath + "BriefCorrectiveDispatches.jrxml");
                            pars.put("SQL", briefCorrectiveDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 8");
                        } else {
                            rep = new File(defaultPath + "BriefCorrectiveDispatches2022.jrxml");
                            pars.put("SQL", briefCorrectiveDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 8");
                        }
                    } else if (type == Constants.LEDGER_ARRIVAL_REPORT) {
                        // The ledger builder returns the same column set as
                        // briefRegularArrivalSql; only the template layout differs.
                        rep = new File(defaultPath + "LedgersArrivals.jrxml");
                        pars.put("SQL", ledgerArrivalSql(id, year));
                        System.out.println(">>>>>>>>>>>>>>> 9");
                    } else if (type == Constants.LEDGER_DISPATCH_REPORT) {
                        // Ledger dispatches follow the same year cut-off, so a year of 2022 or
                        // later switches to LedgersDispatches2022.jrxml.
                        if (year <= 2021) {
                            rep = new File(defaultPath + "LedgersDispatches.jrxml");
                            pars.put("SQL", ledgerDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 10");
                        } else {
                            rep = new File(defaultPath + "LedgersDispatches2022.jrxml");
                            pars.put("SQL", ledgerDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 10");
                        }
                    }
                    // Defaults to an empty string so the template always receives a non-null
                    // TDP_BULSTAT, even for users who are not TDP users.
                    String bulstat = "";
                    // For a TDP user the bulstat comes from the operator stored under
                    // Constants.DEFAULT_OPERATOR_ID, not from the declaration's own operator. The
                    // declaration's operator bulstat is still present in the SQL result as
                    // INTRASTAT_OPERATORS_BULSTAT.
                    if (opdDAO.isTDPUser()) {
                        OperatorDTO operator = opdDAO.selectById(Constants.DEFAULT_OPERATOR_ID);
                        bulstat = operator.getBulstat();
                    }
                    pars.put("TDP_BULSTAT", bulstat);
                    // Without this break, control would fall through into the full-form block,
                    // overwriting rep and SQL with full-form choices.
                    break;
                }
                // full forms
                case Constants.FULL_REGULAR_ARRIVAL_REPORT:
                case Constants.FULL_REGULAR_DISPATCH_REPORT:
                case Constants.FULL_CORRECT_ARRIVAL_REPORT:
                // Full forms get a richer parameter set (TDP_NAME, TDP_BULSTAT, TDP_TYPE and
                // SUBREPORT_DIR), and their SQL builders also join the operator flagged IS_TDP.
                case Constants.FULL_CORRECT_DISPATCH_REPORT: {
                    if (type == Constants.FULL_REGULAR_ARRIVAL_REPORT) {
                        rep = new File(defaultPath + "FullRegularArrivals.jrxml");
                        // fullRegularArrivalSql differs from the brief version only in taking the
                        // contact name, email and phone from the IS_TDP operator when one exists.
                        pars.put("SQL", fullRegularArrivalSql(id, year));
                        System.out.println(">>>>>>>>>>>>>>> 1");
                    } else if (type == Constants.FULL_REGULAR_DISPATCH_REPORT) {
                        // Year rule as for brief dispatches: a year of 2021 or earlier keeps
                        // FullRegularDispatches.jrxml, and later years use the 2022 layout with
                        // the same SQL.
                        if (year <= 2021) {
                            rep = new File(defaultPath + "FullRegularDispatches.jrxml");
                            pars.put("SQL", fullRegularDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 2");
                        } else {
                            rep = new File(defaultPath + "FullRegularDispatches2022.jrxml");
                            pars.put("SQL", fullRegularDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 2");
                        }
                    } else if (type == Constants.FULL_CORRECT_ARRIVAL_REPORT) {
                        // Corrective full arrivals combine the IS_TDP contact fallback with the
                        // corrective STATE filter and symbol column.
                        rep = new File(defaultPath + "FullCorrectiveArrivals.jrxml");
                        pars.put("SQL", fullCorrectiveArrivalSql(id, year));
                        System.out.println(">>>>>>>>>>>>>>> 3");
                    } else if (type == Constants.FULL_CORRECT_DISPATCH_REPORT) {
                        // Same 2021/2022 template split as the other dispatch reports; only the
                        // layout changes, the SQL does not.
                        if (year <= 2021) {
                            rep = new File(defaultPath + "FullCorrectiveDispatches.jrxml");
                            pars.put("SQL", fullCorrectiveDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 4");
                        } else {
                            rep = new File(defaultPath + "FullCorrectiveDispatches2022.jrxml");
                            pars.put("SQL", fullCorrectiveDispatchSql(id, year));
                            System.out.println(">>>>>>>>>>>>>>> 4");
                        }
                    }
                    // All three start empty so the template receives empty strings rather than
                    // nulls when the user is not a TDP user.
                    String tdpName = "";
                    String tdpBulstat = "";
                    String tdpType = "";
                    // Asked once and stored, unlike the brief branch. Only one of the two branches
                    // runs per call, so the operator lookup happens at most once per report.
                    boolean isTdp = opdDAO.isTDPUser();
                    if (isTdp) {
                        // Reads the same DEFAULT_OPERATOR_ID record as the brief branch, but takes
                        // three fields from it: company, bulstat and code type.
                        OperatorDTO operator = opdDAO.selectById(Constants.DEFAULT_OPERATOR_ID);
                        tdpName = operator.getCompany();
                        tdpBulstat = operator.getBulstat();
                        tdpType = operator.getCodeType();
                    }
                    // Passes the folder the main template was loaded from, trailing separator
                    // included, so the template can build sibling file names by plain
                    // concatenation.
                    pars.put("SUBREPORT_DIR", defaultPath);
                    pars.put("TDP_NAME", tdpName);
                    pars.put("TDP_BULSTAT", tdpBulstat);
                    pars.put("TDP_TYPE", tdpType);
                    // Ends the full-form group; any type not listed in either group skips both
                    // blocks and reaches the common steps with rep still null.
                    break;
                }
            }
            // Added for every type, as a Boolean. For example, year 2010 gives true and 2011 or
            // later gives false, so templates can switch a statistical-procedure section on only
            // for years before 2011.
            pars.put("showStatProc", year < 2011);
            // Parses the .jrxml from disk on every call; there is no cache, so edits to a template
            // take effect on the next print without a restart.
            JasperDesign jd = JRXmlLoader.load(rep);
            // Compilation also happens per call. It runs before the connection is opened, so a
            // missing or malformed template fails without touching the database.
            JasperReport jr = JasperCompileManager.compileReport(jd);
            // Opens the inherited connection only once the report is ready to fill, keeping the
            // connection open just for the fill itself.
            startDBConnection();
            // Here the SQL parameter's query actually runs against this.iomConnection, and every
            // other parameter in pars is bound by name into the compiled report.
            JasperPrint jp = JasperFillManager.fillReport(jr, pars, this.iomConnection);
            // Hands the filled print to IOMJasperViewer for display. Whether this returns at once
            // or after the viewer closes is decided there, but the connection is closed in finally
            // as soon as it returns.
            IOMJasperViewer.viewReport(jp);
        } catch (Exception ex) {
            // Logs the exception with its stack trace at SEVERE, then passes it on to the caller.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage(), ex);
            throw new RuntimeException(ex);
        } finally {
            // The finally block runs even when the failure came before startDBConnection, so
            // stopDBConnection is also reached on calls that never opened a connection.
            try {
                // Closes the inherited connection after every attempt, successful or not. A
                // SQLException from closing is logged separately and does not reach the caller.
                this.stopDBConnection();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            }
        }
    }

    /**
     * Builds the brief regular arrival query for one declaration, with one row per transaction
     * line in transaction id order. Operator columns come only from the operator the declaration
     * was created for. The partner country column is taken from DISPATCH_COUNTRY_ID and exposed as
     * DISP_COUNTRIES_CODE.
     */
    private String briefRegularArrivalSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        // Joins first and last name with a single space. If the operator row or a name part is
        // missing, the result follows the database's concat rules for nulls.
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME)) AS INTRASTAT_OPERATORS_NAME,");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_EMAIL AS INTRASTAT_OPERATORS_PERSONS_EMAIL, ");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_PHONE AS INTRASTAT_OPERATORS_PERSONS_PHONE,");
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        // Year and month are split out of REF_PERIOD in SQL, so the template receives two numbers
        // instead of a date. For example, a REF_PERIOD in March 2015 yields 2015 and 3.
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        sql.append(" COUNTRIES.CODE AS DISP_COUNTRIES_CODE,");
        // NOTCODE glues NOT_A_CODES.CODE to the part of NOT_B_CODES.CODE after its first dot, or
        // to '0' when there is no dot. For example, A code 1 with B code 2.3 gives 13, and A code
        // 1 with B code 2 gives 10. A result that compares equal to 0 is turned into null by
        // nullif.
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE");
        sql.append(" FROM");
        // Starting from the declaration and LEFT JOINing transactions means a declaration with no
        // lines still returns one row, carrying the header columns and nulls for every transaction
        // column.
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        // Every later join is also a LEFT JOIN, so a missing lookup row leaves that column null
        // instead of dropping the transaction line.
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        // COUNTRIES is joined three times under different aliases: the unaliased one for the
        // partner country here, and TRANS_COUNTRIES and ORIG_COUNTRIES below for vehicle and
        // origin country.
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.DISPATCH_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        // id is an Integer, so this appends its decimal form. For example, 42 yields WHERE
        // INTRASTAT_DECLARATION.ID = 42. Calling toString on a null id would throw a
        // NullPointerException, but runReport always passes a boxed int.
        sql.append(id.toString());
        // Orders lines by transaction id, which is the order the report lists them in. Without it
        // the database could return lines in any order.
        sql.append("  order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Full regular arrival query: same joins and columns as the brief version, plus a second
     * operator alias for the row flagged IS_TDP = 1. Name, email and phone prefer that operator.
     * Bulstat, code type and company still come from the declaration's own operator.
     */
    public String fullRegularArrivalSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        // Prefers the IS_TDP operator's full name. When that operator is absent or both its name
        // parts are empty, the concatenation collapses to a single space, and nullif turns that
        // into null so nvl falls back to the declaration operator's name.
        sql.append(" nvl(nullif(concat(INTRASTAT_OPERATORS2.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS2.LAST_NAME)), ' '),  ");
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME))) AS INTRASTAT_OPERATORS_NAME, ");
        // Email and phone fall back one field at a time. An IS_TDP operator with an email but no
        // phone therefore yields its own email with the declaration operator's phone.
        sql.append(" nvl(INTRASTAT_OPERATORS2.PERSONS_EMAIL, INTRASTAT_OPERATORS.PERSONS_EMAIL) AS INTRASTAT_OPERATORS_PERSONS_EMAIL,  ");
        sql.append(" nvl(INTRASTAT_OPERATORS2.PERSONS_PHONE, INTRASTAT_OPERATORS.PERSONS_PHONE) AS INTRASTAT_OPERATORS_PERSONS_PHONE, ");
        // Company is never substituted; in the full forms runReport passes the TDP operator's
        // company separately as TDP_NAME.
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        sql.append(" COUNTRIES.CODE AS DISP_COUNTRIES_CODE,");
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE");
        sql.append(" FROM");
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        // This join has no link to the declaration, so every operator with IS_TDP = 1 is joined to
        // every row. It assumes at most one such operator: with two, every transaction line would
        // appear twice in the report.
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS2 ON INTRASTAT_OPERATORS2.IS_TDP = 1");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.DISPATCH_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        sql.append(id.toString());
        sql.append("  order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Brief regular dispatch query. It differs from the arrival version in adding VIN_PARTNER and
     * in taking the partner country from ARRIVAL_COUNTRY_ID, exposed as ARR_COUNTRIES_CODE. Both
     * the 2021-and-earlier and the 2022 dispatch templates are filled from this same text.
     */
    public String briefRegularDispatchSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME)) AS INTRASTAT_OPERATORS_NAME,");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_EMAIL AS INTRASTAT_OPERATORS_PERSONS_EMAIL, ");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_PHONE AS INTRASTAT_OPERATORS_PERSONS_PHONE,");
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        // VIN_PARTNER is selected only by the dispatch builders; arrival reports never receive
        // this column.
        sql.append(" ISD_TRANSACTIONS.VIN_PARTNER AS VIN_PARTNER,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        // The alias ARR_COUNTRIES_CODE, in place of DISP_COUNTRIES_CODE, is the visible difference
        // in the result's column names between dispatch and arrival queries.
        sql.append(" COUNTRIES.CODE AS ARR_COUNTRIES_CODE,");
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE");
        sql.append(" FROM");
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        // Dispatch queries resolve the partner country through ARRIVAL_COUNTRY_ID, while arrival
        // queries use DISPATCH_COUNTRY_ID for the same alias slot.
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.ARRIVAL_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        sql.append(id.toString());
        sql.append("  order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Full regular dispatch query: the dispatch columns of briefRegularDispatchSql combined with
     * the IS_TDP operator contact fallback used by the full arrival query.
     */
    public String fullRegularDispatchSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        // Same fallback as in fullRegularArrivalSql. An IS_TDP operator with both name parts empty
        // yields a single space, which is replaced by the declaration operator's name.
        sql.append(" nvl(nullif(concat(INTRASTAT_OPERATORS2.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS2.LAST_NAME)), ' '),  ");
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME))) AS INTRASTAT_OPERATORS_NAME, ");
        sql.append(" nvl(INTRASTAT_OPERATORS2.PERSONS_EMAIL, INTRASTAT_OPERATORS.PERSONS_EMAIL) AS INTRASTAT_OPERATORS_PERSONS_EMAIL,  ");
        sql.append(" nvl(INTRASTAT_OPERATORS2.PERSONS_PHONE, INTRASTAT_OPERATORS.PERSONS_PHONE) AS INTRASTAT_OPERATORS_PERSONS_PHONE, ");
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        sql.append(" ISD_TRANSACTIONS.VIN_PARTNER AS VIN_PARTNER,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        sql.append(" COUNTRIES.CODE AS ARR_COUNTRIES_CODE,");
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE");
        sql.append(" FROM");
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        // Uncorrelated join on IS_TDP = 1, as in the other full builders. Each extra flagged
        // operator would multiply the transaction rows.
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS2 ON INTRASTAT_OPERATORS2.IS_TDP = 1");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.ARRIVAL_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        sql.append(id.toString());
        sql.append("  order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Brief corrective arrival query. It adds the raw NR column and a one-character state symbol,
     * and lists only transaction lines whose STATE is not null. All other joins and columns match
     * briefRegularArrivalSql.
     */
    private String briefCorrectiveArrivalSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME)) AS INTRASTAT_OPERATORS_NAME,");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_EMAIL AS INTRASTAT_OPERATORS_PERSONS_EMAIL, ");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_PHONE AS INTRASTAT_OPERATORS_PERSONS_PHONE,");
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        sql.append(" COUNTRIES.CODE AS DISP_COUNTRIES_CODE,");
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        // NR is selected without an alias, so the result column carries its plain name as the
        // database reports it.
        sql.append(" ISD_TRANSACTIONS.NR, ");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE, ");
        // Maps each line's STATE to a symbol: EDITED-OLD gives '-', EDITED-NEW gives '+', DELETED
        // gives '!' and NEW gives '='. Any other non-null state has no WHEN branch and yields
        // null.
        sql.append(" CASE WHEN ISD_TRANSACTIONS.STATE='EDITED-OLD' THEN '-' WHEN ISD_TRANSACTIONS.STATE='EDITED-NEW' THEN '+' WHEN ISD_TRANSACTIONS.STATE='DELETED' THEN '!' WHEN ISD_TRANSACTIONS.STATE='NEW' THEN '=' END  AS ISD_TRANSACTIONS_STATE ");
        sql.append(" FROM");
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.DISPATCH_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        // Appends the Integer through StringBuffer.append(Object). For a value like 42 the text
        // matches the toString form the regular builders use.
        sql.append(id);
        // IFNULL maps a null STATE to 1 and the row is kept only when the result differs from 1,
        // so lines never given a state are dropped. Because the filter reads a transaction column,
        // a declaration with no lines returns no rows at all here, unlike the regular queries.
        sql.append("  AND IFNULL(STATE,1)<>1 order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Brief corrective dispatch query: the corrective NR, state symbol and STATE filter, combined
     * with the dispatch-side VIN_PARTNER column and the ARRIVAL_COUNTRY_ID join. It serves both
     * the older and the 2022 corrective dispatch templates.
     */
    private String briefCorrectiveDispatchSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME)) AS INTRASTAT_OPERATORS_NAME,");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_EMAIL AS INTRASTAT_OPERATORS_PERSONS_EMAIL, ");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_PHONE AS INTRASTAT_OPERATORS_PERSONS_PHONE,");
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        sql.append(" ISD_TRANSACTIONS.VIN_PARTNER AS VIN_PARTNER,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        // Here ARR_COUNTRIES_CODE is listed before ORIG_COUNTRIES_CODE, the reverse of the regular
        // dispatch builders. The column names are the same, only their position in the result
        // differs.
        sql.append(" COUNTRIES.CODE AS ARR_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        sql.append(" ISD_TRANSACTIONS.NR, ");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE, ");
        // Same STATE to symbol mapping as the corrective arrival query. A new state value would
        // need a WHEN branch in every corrective builder to get a symbol.
        sql.append(" CASE WHEN ISD_TRANSACTIONS.STATE='EDITED-OLD' THEN '-' WHEN ISD_TRANSACTIONS.STATE='EDITED-NEW' THEN '+' WHEN ISD_TRANSACTIONS.STATE='DELETED' THEN '!' WHEN ISD_TRANSACTIONS.STATE='NEW' THEN '=' END  AS ISD_TRANSACTIONS_STATE ");
        sql.append(" FROM");
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.ARRIVAL_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        sql.append(id);
        // Same null-STATE exclusion as the arrival version. Lines without a STATE never appear on
        // a corrective dispatch printout.
        sql.append("  AND IFNULL(STATE,1)<>1 order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Full corrective arrival query. It combines three features: the IS_TDP operator contact
     * fallback of the full forms, the NR and state-symbol columns, and the STATE filter of the
     * corrective forms. The partner country comes from DISPATCH_COUNTRY_ID.
     */
    private String fullCorrectiveArrivalSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        sql.append(" nvl(nullif(concat(INTRASTAT_OPERATORS2.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS2.LAST_NAME)), ' '),  ");
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME))) AS INTRASTAT_OPERATORS_NAME, ");
        sql.append(" nvl(INTRASTAT_OPERATORS2.PERSONS_EMAIL, INTRASTAT_OPERATORS.PERSONS_EMAIL) AS INTRASTAT_OPERATORS_PERSONS_EMAIL,  ");
        sql.append(" nvl(INTRASTAT_OPERATORS2.PERSONS_PHONE, INTRASTAT_OPERATORS.PERSONS_PHONE) AS INTRASTAT_OPERATORS_PERSONS_PHONE, ");
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        sql.append(" COUNTRIES.CODE AS DISP_COUNTRIES_CODE,");
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        sql.append(" ISD_TRANSACTIONS.NR, ");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE, ");
        sql.append(" CASE WHEN ISD_TRANSACTIONS.STATE='EDITED-OLD' THEN '-' WHEN ISD_TRANSACTIONS.STATE='EDITED-NEW' THEN '+' WHEN ISD_TRANSACTIONS.STATE='DELETED' THEN '!' WHEN ISD_TRANSACTIONS.STATE='NEW' THEN '=' END  AS ISD_TRANSACTIONS_STATE ");
        sql.append(" FROM");
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        // Uncorrelated IS_TDP join again. Together with the STATE filter below, each kept line
        // appears once per flagged operator, and once when none is flagged.
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS2 ON INTRASTAT_OPERATORS2.IS_TDP = 1");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.DISPATCH_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        sql.append(id);
        // Same filter as the brief corrective builders, so full and brief corrective arrivals list
        // exactly the same set of lines.
        sql.append("  AND IFNULL(STATE,1)<>1 order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Full corrective dispatch query: the IS_TDP contact fallback, the dispatch VIN_PARTNER and
     * ARRIVAL_COUNTRY_ID join, and the corrective state column and filter. runReport reaches it
     * for type 8 in both year ranges.
     */
    private String fullCorrectiveDispatchSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        sql.append(" nvl(nullif(concat(INTRASTAT_OPERATORS2.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS2.LAST_NAME)), ' '),  ");
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME))) AS INTRASTAT_OPERATORS_NAME, ");
        sql.append(" nvl(INTRASTAT_OPERATORS2.PERSONS_EMAIL, INTRASTAT_OPERATORS.PERSONS_EMAIL) AS INTRASTAT_OPERATORS_PERSONS_EMAIL,  ");
        sql.append(" nvl(INTRASTAT_OPERATORS2.PERSONS_PHONE, INTRASTAT_OPERATORS.PERSONS_PHONE) AS INTRASTAT_OPERATORS_PERSONS_PHONE, ");
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        sql.append(" ISD_TRANSACTIONS.VIN_PARTNER AS VIN_PARTNER,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        sql.append(" COUNTRIES.CODE AS ARR_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        sql.append(" ISD_TRANSACTIONS.NR, ");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE, ");
        sql.append(" CASE WHEN ISD_TRANSACTIONS.STATE='EDITED-OLD' THEN '-' WHEN ISD_TRANSACTIONS.STATE='EDITED-NEW' THEN '+' WHEN ISD_TRANSACTIONS.STATE='DELETED' THEN '!' WHEN ISD_TRANSACTIONS.STATE='NEW' THEN '=' END  AS ISD_TRANSACTIONS_STATE ");
        sql.append(" FROM");
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        // Uncorrelated join on the flagged operator; this text is identical in all four full
        // builders, so a change here likely belongs in each of them.
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS2 ON INTRASTAT_OPERATORS2.IS_TDP = 1");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.ARRIVAL_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        sql.append(id);
        // Excludes lines with a null STATE, matching the other three corrective builders.
        sql.append("  AND IFNULL(STATE,1)<>1 order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Ledger arrival query, identical in joins and columns to briefRegularArrivalSql apart from
     * appending id through append(Object). No STATE filter is applied, so every transaction line
     * of the declaration is listed.
     */
    private String ledgerArrivalSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME)) AS INTRASTAT_OPERATORS_NAME,");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_EMAIL AS INTRASTAT_OPERATORS_PERSONS_EMAIL, ");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_PHONE AS INTRASTAT_OPERATORS_PERSONS_PHONE,");
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        sql.append(" COUNTRIES.CODE AS DISP_COUNTRIES_CODE,");
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE");
        sql.append(" FROM");
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.DISPATCH_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        sql.append(id);
        // Ordering by transaction id keeps ledger lines in the same sequence as the brief and full
        // arrival forms for the same declaration.
        sql.append("  order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Ledger dispatch query, matching briefRegularDispatchSql except that ARR_COUNTRIES_CODE is
     * listed before ORIG_COUNTRIES_CODE. It feeds both the older and the 2022 ledger dispatch
     * templates.
     */
    private String ledgerDispatchSql(Integer id, int year) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(" INTRASTAT_OPERATORS.BULSTAT AS INTRASTAT_OPERATORS_BULSTAT,");
        sql.append(" INTRASTAT_OPERATORS.CODE_TYPE AS INTRASTAT_OPERATORS_CODE_TYPE,");
        sql.append(" concat(INTRASTAT_OPERATORS.FIRST_NAME, concat(' ',INTRASTAT_OPERATORS.LAST_NAME)) AS INTRASTAT_OPERATORS_NAME,");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_EMAIL AS INTRASTAT_OPERATORS_PERSONS_EMAIL, ");
        sql.append(" INTRASTAT_OPERATORS.PERSONS_PHONE AS INTRASTAT_OPERATORS_PERSONS_PHONE,");
        sql.append(" INTRASTAT_OPERATORS.COMPANY AS INTRASTAT_OPERATORS_COMPANY,");
        sql.append(" INTRASTAT_DECLARATION.FLOW AS INTRASTAT_DECLARATION_FLOW,");
        sql.append(" INTRASTAT_DECLARATION.FUNC AS INTRASTAT_DECLARATION_FUNC,");
        sql.append(" YEAR(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_YEAR,");
        sql.append(" MONTH(INTRASTAT_DECLARATION.REF_PERIOD) AS INTRASTAT_DECLARATION_REF_PERIOD_MONTH,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_INV_AMOUNT AS INTRASTAT_DECLARATION_TOTAL_INV_AMOUNT,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_NUM_DETAIL_LINES AS INTRASTAT_DECLARATION_TOTAL_NUM_DETAIL_LINES,");
        sql.append(" INTRASTAT_DECLARATION.TOTAL_STAT_VALUE AS INTRASTAT_DECLARATION_TOTAL_STAT_VALUE,");
        sql.append(" COMMODITY_CODES.CODE AS COMMODITY_CODES_CODE,");
        sql.append(" COMMODITY_CODES.DESCRIPTION AS COMMODITY_CODES_DESCRIPTION,");
        sql.append(" ISD_TRANSACTIONS.VIN_PARTNER AS VIN_PARTNER,");
        sql.append(" TRANS_COUNTRIES.CODE AS TRANS_COUNTRIES_CODE,");
        sql.append(" COUNTRIES.CODE AS ARR_COUNTRIES_CODE,");
        sql.append(" ORIG_COUNTRIES.CODE AS ORIG_COUNTRIES_CODE,");
        sql.append(" nullif(CONCAT(NOT_A_CODES.CODE,  CASE WHEN locate('.',not_b_codes.code)=0 THEN '0' ELSE SUBSTRING(NOT_B_CODES.CODE,LOCATE('.',NOT_B_CODES.CODE)+1)end),0) as NOTCODE,");
        sql.append(" REGIONS.CODE AS REGIONS_CODE,");
        sql.append(" STATISTICAL_PROCEDURES.ST_PROC_CODE AS STATISTICAL_PROCEDURES_ST_PROC_CODE,");
        sql.append(" TOD_CODES.CODE AS TOD_CODES_CODE,");
        sql.append(" TOD_LOCATION_CODES.CODE AS TOD_LOCATION_CODES_CODE,");
        sql.append(" TRANSPORT_TYPES.CODE AS TRANSPORT_TYPES_CODE,");
        sql.append(" ISD_TRANSACTIONS.NET_MASS AS ISD_TRANSACTIONS_NET_MASS,");
        sql.append(" ISD_TRANSACTIONS.SUPPLEMENTARY_UNIT AS ISD_TRANSACTIONS_SUPPLEMENTARY_UNIT,");
        sql.append(" ISD_TRANSACTIONS.BGN_VALUE AS ISD_TRANSACTIONS_BGN_VALUE,");
        sql.append(" ISD_TRANSACTIONS.BGN_STATISTICAL_VALUE AS ISD_TRANSACTIONS_BGN_STATISTICAL_VALUE");
        sql.append(" FROM");
        sql.append(" PUBLIC.INTRASTAT_DECLARATION INTRASTAT_DECLARATION LEFT JOIN PUBLIC.ISD_TRANSACTIONS ISD_TRANSACTIONS ON INTRASTAT_DECLARATION.ID = ISD_TRANSACTIONS.INTRASTAT_DECLARATIONS_ID");
        sql.append(" LEFT JOIN PUBLIC.INTRASTAT_OPERATORS INTRASTAT_OPERATORS ON INTRASTAT_DECLARATION.ISD_CREATED_FOR_ISO_ID = INTRASTAT_OPERATORS.ID");
        sql.append(" LEFT JOIN PUBLIC.COMMODITY_CODES COMMODITY_CODES ON ISD_TRANSACTIONS.COMMODITY_CODES_ID = COMMODITY_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES COUNTRIES ON ISD_TRANSACTIONS.ARRIVAL_COUNTRY_ID = COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES ORIG_COUNTRIES ON ISD_TRANSACTIONS.ORIGIN_COUNTRY_ID");
        sql.append(" =ORIG_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.COUNTRIES TRANS_COUNTRIES ON ISD_TRANSACTIONS.TRANSPORT_VEHICLE_COUNTRY_ID");
        sql.append(" =TRANS_COUNTRIES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_A_CODES NOT_A_CODES ON ISD_TRANSACTIONS.NOT_A_CODES_ID = NOT_A_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.NOT_B_CODES NOT_B_CODES ON ISD_TRANSACTIONS.NOT_B_CODES_ID = NOT_B_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.REGIONS REGIONS ON ISD_TRANSACTIONS.CONSUMPTION_REGION_ID = REGIONS.ID");
        sql.append(" LEFT JOIN PUBLIC.STATISTICAL_PROCEDURES STATISTICAL_PROCEDURES ON ISD_TRANSACTIONS.STATISTICAL_PROCEDURES_ID = STATISTICAL_PROCEDURES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_CODES TOD_CODES ON ISD_TRANSACTIONS.TOD_CODE_ID = TOD_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TOD_LOCATION_CODES TOD_LOCATION_CODES ON ISD_TRANSACTIONS.TOD_LOCATION_CODE_ID = TOD_LOCATION_CODES.ID");
        sql.append(" LEFT JOIN PUBLIC.TRANSPORT_TYPES TRANSPORT_TYPES ON ISD_TRANSACTIONS.TRANSPORT_TYPES_ID = TRANSPORT_TYPES.ID");
        sql.append(" WHERE");
        sql.append(" INTRASTAT_DECLARATION.ID = ");
        sql.append(id);
        // No STATE filter here either, so a declaration with no lines still yields one header row
        // with null transaction columns.
        sql.append("  order by isd_transactions.id");
        return sql.toString();
    }

    /**
     * Returns null for any row. This DAO hands result sets to JasperReports instead of mapping
     * them, so nothing it runs depends on this method.
     */
    @Override
    public Object buildObject(ResultSet rs) {
        return null;
    }

    /**
     * Resolves the rep folder once per instance. On failure the error is only logged and
     * defaultPath keeps its previous value, which is null on the constructor's call.
     */
    private void setDefaultReportPath() {
        try {
            // For example, with a working directory of /opt/app on a Unix system this gives
            // /opt/app/rep/. getCanonicalPath resolves any . or .. parts and symbolic links of the
            // working directory first.
            this.defaultPath = new File(".").getCanonicalPath() + File.separator + "rep" + File.separator;
        } catch (IOException ex) {
            // Only the message is logged. runReport will still run later, building template paths
            // that begin with the text "null".
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
    }
}
