/*
 * Reads and writes rows of INTRASTAT_DECLARATION over JDBC and turns them into declaration, result
 * and export DTOs, pulling in transactions, operator identifiers and INSRES status through other
 * DAOs. Almost every query method follows one pattern: open the inherited connection, bind a
 * prepared statement, map the rows, keep any SQLException message, close the connection in a
 * finally block, and rethrow the message only after closing. The inherited preparedStatement,
 * resultSet and connection fields are reassigned by each query method, including methods that
 * other methods here call in the middle of their own work. Writers take the current maximum ID
 * plus one for a new declaration, then copy its transactions under that ID through TransactionDAO.
 * Status lookups find the newest REGULAR or CORRECTIVE declaration for the same operator, flow and
 * period, and then its INSRES row.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationExportDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorViewDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data access for declarations; the table name handed to AbstractDAO is what the inherited
 * selectById and deleteById work on.
 */
public class DeclarationDAO extends AbstractDAO<DeclarationDTO> {

    /**
     * ID is bound as the twelfth parameter, so writeDeclaration can bind this insert and
     * UPDATE_DECLARATION_QUERY with one identical sequence of setters.
     */
    private String NEW_DECLARATION_QUERY = "INSERT INTO INTRASTAT_DECLARATION (ISD_CREATED_FOR_ISO_ID, REF_PERIOD, "
            + "CREATION_DATE, FUNC, FLOW, CURRENCY_CODE, TOTAL_NET_MASS, TOTAL_INV_AMOUNT, TOTAL_STAT_VALUE, TOTAL_NUM_LINES, "
            + "TOTAL_NUM_DETAIL_LINES, ID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Both period bounds are inclusive; used by selectDeclarationIds to list IDs for one operator,
     * flow and function.
     */
    private String SELECT_DECLARATION_SUMMARY_QUERY = "SELECT ID FROM INTRASTAT_DECLARATION WHERE ISD_CREATED_FOR_ISO_ID=? AND "
            + "FLOW=? AND FUNC=? AND REF_PERIOD >=? AND REF_PERIOD <=?";
    /**
     * Exact match on the reference period, unlike the range queries; selectDeclarationResultList
     * binds the caller's function string as the fourth parameter.
     */
    private String SELECT_DECLARATION_RESULT_LIST_QUERY = "SELECT ID,TOTAL_INV_AMOUNT,TOTAL_STAT_VALUE,TOTAL_NUM_LINES, REF_PERIOD FROM "
            + "INTRASTAT_DECLARATION WHERE ISD_CREATED_FOR_ISO_ID=? AND REF_PERIOD=? AND FLOW=? AND FUNC=?";
    private String SELECT_DECLARATION_RESULT_LIST_EXPORT_QUERY = "SELECT ID,TOTAL_INV_AMOUNT,TOTAL_STAT_VALUE,TOTAL_NUM_LINES, REF_PERIOD FROM "
            + "INTRASTAT_DECLARATION WHERE ISD_CREATED_FOR_ISO_ID=? AND REF_PERIOD=? AND FLOW=? ";
    /**
     * Picks declarations that have no INSRES row yet, for one operator, an inclusive period range
     * and one flow; selectDeclarationResultListForExport appends the function filter and any
     * ordering to the end of this text.
     */
    private String SELECT_LAST = "select ID,TOTAL_INV_AMOUNT,TOTAL_STAT_VALUE,TOTAL_NUM_LINES, REF_PERIOD, FLOW, FUNC from intrastat_declaration where "
            + "id not in (select declaration_id from insres) and ISD_CREATED_FOR_ISO_ID=?"
            + " and ref_period>=? and ref_period<=?"
            + " and flow=?";
    /**
     * Every declaration ID of one operator, whatever its flow, function or period.
     */
    private String SELECT_IDS_FOR_OPERATOR_QUERY = "SELECT ID FROM INTRASTAT_DECLARATION WHERE ISD_CREATED_FOR_ISO_ID=?";
    /**
     * One row by ID, including FLOW, for selectBasicDeclarationResult.
     */
    private String SELECT_DECLARATION_RESULT_QUERY = "SELECT ID,TOTAL_INV_AMOUNT,TOTAL_STAT_VALUE,TOTAL_NUM_LINES, REF_PERIOD, FLOW FROM "
            + "INTRASTAT_DECLARATION WHERE ID=?";
    /**
     * Overwrites every column of the row whose ID is the twelfth parameter, keeping the same
     * parameter order as the insert.
     */
    private String UPDATE_DECLARATION_QUERY = "UPDATE INTRASTAT_DECLARATION SET ISD_CREATED_FOR_ISO_ID=?, REF_PERIOD=?, CREATION_DATE=?, "
            + "FUNC=?, FLOW=?, CURRENCY_CODE=?, TOTAL_NET_MASS=?, TOTAL_INV_AMOUNT=?, TOTAL_STAT_VALUE=?, TOTAL_NUM_LINES=?, "
            + "TOTAL_NUM_DETAIL_LINES=? WHERE ID=?";
    /**
     * On an empty table MAX yields SQL NULL, and getInt reads that as 0, so the first ID handed
     * out by writeNewDeclaration is 1.
     */
    private String MAX_DECLARATION_ID_QUERY = "SELECT MAX(ID) AS MAX_ID FROM INTRASTAT_DECLARATION";
    /**
     * Only REGULAR and CORRECTIVE declarations, newest period first and ascending ID within a
     * period.
     */
    private String SELECT_EXPORT_QUERY = "SELECT ID,TOTAL_INV_AMOUNT,TOTAL_STAT_VALUE,TOTAL_NUM_LINES, REF_PERIOD, FLOW, FUNC FROM "
            + "INTRASTAT_DECLARATION WHERE FUNC IN ('REGULAR', 'CORRECTIVE') AND ISD_CREATED_FOR_ISO_ID=? AND REF_PERIOD >=? AND REF_PERIOD <=? order by ref_period desc, id";
    /**
     * The complement of SELECT_EXPORT_QUERY: every function other than REGULAR and CORRECTIVE,
     * with the same bounds and ordering.
     */
    private String SELECT_MONTH_EXPORT_QUERY = "SELECT ID,TOTAL_INV_AMOUNT,TOTAL_STAT_VALUE,TOTAL_NUM_LINES, REF_PERIOD, FLOW, FUNC FROM "
            + "INTRASTAT_DECLARATION WHERE FUNC NOT IN ('REGULAR', 'CORRECTIVE') AND ISD_CREATED_FOR_ISO_ID=? AND REF_PERIOD >=? AND REF_PERIOD <=? order by ref_period desc, id";
    /**
     * Also returns the operator column so selectExportById can look up that operator's identifier
     * and company.
     */
    private String SELECT_EXPORT_QUERY_BY_ID = "SELECT ID,TOTAL_INV_AMOUNT,TOTAL_STAT_VALUE,TOTAL_NUM_LINES, "
            + "REF_PERIOD, FLOW, FUNC, ISD_CREATED_FOR_ISO_ID FROM "
            + "INTRASTAT_DECLARATION WHERE ID=? ";
    /**
     * Invoice totals of MONTH declarations only, for one operator and flow within an inclusive
     * period range.
     */
    private String SELECT_ALL_VALUES_QUERY = "SELECT TOTAL_INV_AMOUNT FROM "
            + "INTRASTAT_DECLARATION WHERE FUNC = 'MONTH' AND ISD_CREATED_FOR_ISO_ID=? AND FLOW=? AND REF_PERIOD >=? AND REF_PERIOD <=?";
    /**
     * Newest REGULAR or CORRECTIVE declaration by creation date for the exact operator, flow and
     * period; LIMIT 1 means at most one row, so callers read a single row.
     */
    private String SELECT_REGULAR_QUERY = "SELECT * FROM INTRASTAT_DECLARATION WHERE FUNC IN ('REGULAR', 'CORRECTIVE') "
            + "AND ISD_CREATED_FOR_ISO_ID=? AND FLOW=? AND REF_PERIOD=? ORDER BY CREATION_DATE DESC LIMIT 1";
    /**
     * MONTH declaration IDs for the exact operator, flow and period; callers read only the first
     * row returned.
     */
    private String SELECT_MONTH_ID_QUERY = "SELECT ID FROM INTRASTAT_DECLARATION WHERE FUNC='MONTH' "
            + "AND ISD_CREATED_FOR_ISO_ID=? AND FLOW=? AND REF_PERIOD=?";
    /**
     * Joins declarations to INSRES rows whose RESULTS is 'A' and keeps the one with the newest
     * INSRES creation date for the operator, period and flow.
     */
    private String SELECT_REFERENCE_QUERY = "SELECT INTRASTAT_DECLARATION.* FROM INTRASTAT_DECLARATION, INSRES "
            + "WHERE INSRES.DECLARATION_ID=INTRASTAT_DECLARATION.ID AND INSRES.RESULTS='A' AND ISD_CREATED_FOR_ISO_ID=? AND "
            + "REF_PERIOD=? AND FLOW=? ORDER BY INSRES.CREATION_DATE DESC LIMIT 1";
    /**
     * Ends with the equals sign; getCreationDateById appends the numeric ID directly to this text
     * instead of binding a parameter.
     */
    private String SELECT_CREATION_DATE_QUERY = "SELECT CREATION_DATE FROM "
            + "INTRASTAT_DECLARATION WHERE ID=";
    /**
     * Matches INSRES rows by period, flow and ISO_ID, skipping those whose result is 'B' or 'C'.
     */
    private String FIND_INSRES_DECLARATION = "select * from insres where "
            + "period=? and flow = ? AND ISO_ID = ? and results not in('B', 'C')";

    /**
     * The table name passed up is what the inherited generic methods query and delete from.
     */
    public DeclarationDAO() {
        super("INTRASTAT_DECLARATION");
    }

    /**
     * Maps the row the cursor is on to a DeclarationDTO, then runs a second query through
     * TransactionDAO for its transactions. The caller must already have moved the cursor onto a
     * row. A SQLException from any column read is caught and dropped, and the DTO is returned with
     * only the fields set before the failure; callers such as findRegularStatus test getId() for
     * null to spot that case.
     */
    @Override
    public DeclarationDTO buildObject(ResultSet resultSet) {
        DeclarationDTO dto = new DeclarationDTO();
        TransactionDAO transDAO = new TransactionDAO();
        try {
            // The timestamp is converted to a plain Date holding the same millisecond value.
            dto.setCreationDate(new Date(resultSet.getTimestamp("CREATION_DATE").getTime()));
            dto.setCurrencyCode(resultSet.getString("CURRENCY_CODE"));
            dto.setFlow(resultSet.getString("FLOW"));
            dto.setFunc(resultSet.getString("FUNC"));
            dto.setId(resultSet.getInt("ID"));
            dto.setIsdCreatedForISOId(resultSet.getInt("ISD_CREATED_FOR_ISO_ID"));
            dto.setRefPeriod(new Date(resultSet.getTimestamp("REF_PERIOD").getTime()));
            dto.setTotalInvAmount(resultSet.getBigDecimal("TOTAL_INV_AMOUNT"));
            dto.setTotalNetMass(resultSet.getBigDecimal("TOTAL_NET_MASS"));
            dto.setTotalNumDetailLines(resultSet.getInt("TOTAL_NUM_DETAIL_LINES"));
            dto.setTotalNumLines(resultSet.getInt("TOTAL_NUM_LINES"));
            dto.setTotalStatValue(resultSet.getBigDecimal("TOTAL_STAT_VALUE"));
            // Must come after setId, because the transaction lookup is keyed by the ID just read.
            dto.setTransactions(transDAO.selectAllByDeclarationId(dto.getId()));
        } catch (SQLException sQLException) {
        }
        return dto;
    }

    /**
     * Returns the declaration for the month's operator, period and flow that has the newest
     * accepted INSRES row. The month argument supplies only the three lookup values; nothing on it
     * is changed.
     */
    public DeclarationDTO selectReference(DeclarationDTO month) throws SQLException {
        DeclarationDTO regOrCor = null;
        // Holds the query's failure message so the connection is closed first and the failure is
        // rethrown afterwards; the same arrangement repeats in the query methods below.
        String error = null;
        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_REFERENCE_QUERY);
                preparedStatement.setInt(1, month.getIsdCreatedForISOId());
                preparedStatement.setTimestamp(2, new Timestamp(month.getRefPeriod().getTime()));
                preparedStatement.setString(3, month.getFlow());
                resultSet = preparedStatement.executeQuery();
                // The return value of next() is not checked; whether a row was found shows only in
                // the DTO that buildObject returns.
                resultSet.next();
                regOrCor = buildObject(resultSet);
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                error = ex.getMessage();
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    // Throwing from the finally block replaces any pending query failure, so when
                    // closing also fails the caller sees the close error's message, not the
                    // query's.
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        // Only the message travels on; the new SQLException carries neither the original cause nor
        // its stack trace.
        if (error != null) {
            throw new SQLException(error);
        }
        return regOrCor;
    }

    /**
     * Lists the invoice totals of the operator's MONTH declarations for the given flow in the
     * current calendar year, one entry per row, in whatever order the database returns them.
     */
    public List<BigDecimal> selectValuesForYear(Integer operatorId, String flow) throws SQLException {
        List<BigDecimal> result = new ArrayList<BigDecimal>();
        String error = null;
        // Uses the default time zone, so the current year is the one in the JVM's default zone.
        GregorianCalendar now = new GregorianCalendar();
        now.setTime(new Date());
        int year = now.get(Calendar.YEAR);
        // Calendar months are zero-based, so 0 is January and 11 is December; both bounds fall at
        // midnight, which makes the upper bound the start of December 31, not its end.
        GregorianCalendar minPeriod = new GregorianCalendar(year, 0, 1);
        GregorianCalendar maxPeriod = new GregorianCalendar(year, 11, 31);
        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_ALL_VALUES_QUERY);
                preparedStatement.setInt(1, operatorId);
                preparedStatement.setString(2, flow);
                preparedStatement.setTimestamp(3, new Timestamp(minPeriod.getTime().getTime()));
                preparedStatement.setTimestamp(4, new Timestamp(maxPeriod.getTime().getTime()));
                resultSet = preparedStatement.executeQuery();
                // A NULL total is read as null by getBigDecimal and is still added, so callers
                // summing the list must allow null entries.
                while (resultSet.next()) {
                    result.add(resultSet.getBigDecimal("TOTAL_INV_AMOUNT"));
                }
            } catch (SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }

    /**
     * Recomputes a corrective declaration's totals from the states of its transactions: new and
     * new-edit rows add their mass and values, old-edit and deleted rows subtract them. Example:
     * old-edit 100, new-edit 150 and new 40 give a value of -100 + 150 + 40 = 90, four-way counts
     * of three detail lines, and two corrective lines (the new-edit and the new row). The same DTO
     * is changed and returned.
     */
    private DeclarationDTO setCorrectiveTotals(DeclarationDTO dto) {
        // Built from the double 0.0, which gives a BigDecimal equal to zero; mass is the only
        // total kept in BigDecimal throughout.
        BigDecimal mass = new BigDecimal(0.0);
        int value = 0;
        int stat = 0;
        int count = 0;
        int countCorrectiveLines = 0;
        for (TransactionViewDTO t : dto.getTransactions()) {
            // intValue drops any fraction, so 12.7 counts as 12, and a null value counts as 0;
            // invoice and statistical totals are therefore whole numbers.
            int valueBGN = t.getValueBGN() == null ? 0 : t.getValueBGN().intValue();
            int statValueBGN = t.getStatValueBGN() == null ? 0 : t.getStatValueBGN().intValue();
            // A transaction in none of the four checked states adds nothing to any total or count.
            if (t.isNewState() || t.isNewEditState()) {
                if (t.getNetMass() != null) {
                    mass = mass.add(t.getNetMass());
                }
                value = value + valueBGN;
                stat = stat + statValueBGN;
                count++;
                countCorrectiveLines++;
            } else if (t.isOldEditState() || t.isDeletedState()) {
                if (t.getNetMass() != null) {
                    mass = mass.subtract(t.getNetMass());
                }
                value = value - valueBGN;
                stat = stat - statValueBGN;
                count++;
                // Deleted rows count as corrective lines, as new and new-edit rows do, while
                // old-edit rows do not.
                if (t.isDeletedState()) {
                    countCorrectiveLines++;
                }
            }
        }
        dto.setTotalNetMass(mass);
        dto.setTotalInvAmount(new BigDecimal(value));
        dto.setTotalStatValue(new BigDecimal(stat));
        // TotalNumLines takes the corrective line count, while TotalNumDetailLines counts every
        // row that was added or subtracted.
        dto.setTotalNumLines(countCorrectiveLines);
        dto.setTotalNumDetailLines(count);
        dto.setTotalCorrectiveLines(countCorrectiveLines);
        return dto;
    }

    /**
     * Stores the declaration as a new CORRECTIVE row dated now with recomputed totals, then writes
     * a renumbered copy of every transaction under the new ID in one writeTransactionList call.
     * Returns false, after logging, when any step throws SQLException.
     */
    public boolean writeCorrective(DeclarationDTO declaration) {
        declaration = setCorrectiveTotals(declaration);
        boolean success = true;
        TransactionDAO transDAO = new TransactionDAO();
        try {
            declaration.setCreationDate(new Date());
            declaration.setFunc("CORRECTIVE");
            // The new ID comes from writeNewDeclaration, which also sets it on the declaration,
            // and every copied transaction is pointed at it below.
            Integer newId = writeNewDeclaration(declaration);
            // One clock reading serves all newly numbered transactions, so their numbers are
            // consecutive.
            long time = System.currentTimeMillis();
            int size = declaration.getTransactions().size();
            long oldNr = 0;
            TransactionViewDTO[] transactionList = new TransactionViewDTO[size];
            for (int i = 0; i < size; i++) {
                TransactionViewDTO transaction = declaration.getTransactions().get(i).copy();
                // Relies on each old-edit row coming directly before its new-edit partner: the old
                // row's Nr is held and handed to the next new-edit row, so an edited line keeps
                // its number. Example: old-edit with Nr 57 followed by new-edit gives the new-edit
                // row Nr 57.
                if (transaction.isOldEditState()) {
                    oldNr = transaction.getNr();
                } else if (transaction.isNewEditState()) {
                    transaction.setNr(oldNr);
                    oldNr = 0;
                } else if (transaction.isNewState()) {
                    // New rows get time - (size - i), so numbers rise with list position and stay
                    // below the clock reading; with size 3 and time T, rows 0, 1 and 2 get T-3,
                    // T-2 and T-1. Deleted rows keep their copied Nr.
                    transaction.setNr(time - (size - i));
                }
                // Every copied row, whatever its state, is flagged with setRefer(true).
                transaction.setRefer(true);
                transaction.setDeclarationId(newId);
                transactionList[i] = transaction;
            }
            transDAO.writeTransactionList(transactionList);
        } catch (SQLException ex) {
            Logger.getLogger((getClass().getName())).log(Level.SEVERE, ex.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Loads a stored declaration by ID and saves it again as a new REGULAR declaration dated now,
     * with all its transactions copied under the new ID. Returns false, after logging, on
     * SQLException.
     */
    public boolean writeRegular(Integer id) {
        boolean success = true;
        TransactionDAO transDAO = new TransactionDAO();
        try {
            // The loaded totals, period, flow and operator are reused as they are; only the
            // creation date, function and ID change.
            DeclarationDTO declaration = selectById(id);
            declaration.setCreationDate(new Date());
            declaration.setFunc("REGULAR");
            Integer newId = writeNewDeclaration(declaration);
            long time = System.currentTimeMillis();
            int size = declaration.getTransactions().size();
            TransactionViewDTO[] transactionList = new TransactionViewDTO[size];
            for (int i = 0; i < size; i++) {
                TransactionViewDTO transaction = declaration.getTransactions().get(i).copy();
                // Unlike writeCorrective, every transaction gets a fresh number; with 4 rows and
                // time T they become T-4 to T-1 in list order.
                transaction.setNr(time - (size - i));
                transaction.setDeclarationId(newId);
                transactionList[i] = transaction;
            }
            transDAO.writeTransactionList(transactionList);
        } catch (SQLException ex) {
            Logger.getLogger((getClass().getName())).log(Level.SEVERE, ex.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Lists the operator's REGULAR and CORRECTIVE declarations in an inclusive period range as
     * export DTOs with totals, period, flow and function only; operator and status fields are left
     * unset.
     */
    public List<DeclarationExportDTO> selectExportsByOperator(Integer operatorId, Date minPeriod, Date maxPeriod) throws SQLException {
        List<DeclarationExportDTO> result = new ArrayList<DeclarationExportDTO>();
        String error = null;
        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_EXPORT_QUERY);
                preparedStatement.setInt(1, operatorId);
                preparedStatement.setTimestamp(2, new Timestamp(minPeriod.getTime()));
                preparedStatement.setTimestamp(3, new Timestamp(maxPeriod.getTime()));
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    DeclarationExportDTO dto = new DeclarationExportDTO();
                    dto.setId(resultSet.getInt("ID"));
                    dto.setTotalInvAmount(resultSet.getBigDecimal("TOTAL_INV_AMOUNT"));
                    dto.setTotalStatAmount(resultSet.getBigDecimal("TOTAL_STAT_VALUE"));
                    dto.setTotalNumLines(resultSet.getInt("TOTAL_NUM_LINES"));
                    dto.setRefPeriod(new Date(resultSet.getTimestamp("REF_PERIOD").getTime()));
                    dto.setFlow(resultSet.getString("FLOW"));
                    dto.setFunc(resultSet.getString("FUNC"));
                    result.add(dto);
                }
            } catch (SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }

    /**
     * Same mapping as selectExportsByOperator, but for every function other than REGULAR and
     * CORRECTIVE.
     */
    public List<DeclarationExportDTO> selectMonthExportsByOperator(Integer operatorId, Date minPeriod, Date maxPeriod) throws SQLException {
        List<DeclarationExportDTO> result = new ArrayList<DeclarationExportDTO>();
        String error = null;
        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_MONTH_EXPORT_QUERY);
                preparedStatement.setInt(1, operatorId);
                preparedStatement.setTimestamp(2, new Timestamp(minPeriod.getTime()));
                preparedStatement.setTimestamp(3, new Timestamp(maxPeriod.getTime()));
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    DeclarationExportDTO dto = new DeclarationExportDTO();
                    dto.setId(resultSet.getInt("ID"));
                    dto.setTotalInvAmount(resultSet.getBigDecimal("TOTAL_INV_AMOUNT"));
                    dto.setTotalStatAmount(resultSet.getBigDecimal("TOTAL_STAT_VALUE"));
                    dto.setTotalNumLines(resultSet.getInt("TOTAL_NUM_LINES"));
                    dto.setRefPeriod(new Date(resultSet.getTimestamp("REF_PERIOD").getTime()));
                    dto.setFlow(resultSet.getString("FLOW"));
                    dto.setFunc(resultSet.getString("FUNC"));
                    result.add(dto);
                }
            } catch (SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }

    /**
     * Looks up MONTH declarations for the exact operator, period and flow and returns null, not an
     * empty list, when there are none, so callers test for null.
     */
    public List<DeclarationResultDTO> existsForOperatorAndPeriod(Integer operatorId, Date refPeriod, String flow) throws SQLException {
        List<DeclarationResultDTO> result = null;
        List<DeclarationResultDTO> declarations = selectDeclarationResultList(operatorId, refPeriod, flow, "MONTH");
        // Any non-empty list is returned whole, so the result may hold more than one declaration.
        if (declarations.size() != 0) {
            result = declarations;
        }
        return result;
    }

    /**
     * Returns matching IDs in database order; an empty list means no declaration of that function
     * and flow in the range.
     */
    public List<Integer> selectDeclarationIds(Integer operatorId, String flow, String func, Date minPeriod, Date maxPeriod) throws SQLException {
        String error = null;
        List<Integer> results = new ArrayList<Integer>();
        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_DECLARATION_SUMMARY_QUERY);
                preparedStatement.setInt(1, operatorId);
                preparedStatement.setString(2, flow);
                preparedStatement.setString(3, func);
                preparedStatement.setTimestamp(4, new Timestamp(minPeriod.getTime()));
                preparedStatement.setTimestamp(5, new Timestamp(maxPeriod.getTime()));
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    results.add(new Integer(resultSet.getInt("ID")));
                }
            } catch (SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return results;
    }

    /**
     * Reports whether at least one INSRES row exists for the period, flow and ISO identifier with
     * a result other than 'B' or 'C'.
     */
    public boolean findInsresExists(Date refPeriod, String flow, String isoId) throws SQLException {
        DeclarationDTO regular = null;
        boolean result = false;
        String error = null;
        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(FIND_INSRES_DECLARATION);
                preparedStatement.setTimestamp(1, new Timestamp(refPeriod.getTime()));
                preparedStatement.setString(2, flow);
                preparedStatement.setString(3, isoId);
                resultSet = preparedStatement.executeQuery();
                // Only the existence of a first row matters; its contents are not read.
                if (resultSet.next()) {
                    result = true;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                error = ex.getMessage();
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }

    /**
     * Runs the ID-based overload with operator.getId() and then labels each result with
     * operator.toString().
     */
    public List<DeclarationResultDTO> selectDeclarationResultList(OperatorResultDTO operator,
            Date refPeriod, String flow, String func) throws SQLException {
        List<DeclarationResultDTO> result = new ArrayList<DeclarationResultDTO>();

        result = selectDeclarationResultList(operator.getId(), refPeriod, flow, func);
        for (DeclarationResultDTO dto : result) {
            // This overwrites only the operator label; the identifier set by the ID-based overload
            // stays as it is.
            dto.setOperator(operator.toString());
        }
        return result;
    }

    /**
     * Builds one export DTO by declaration ID with the operator's identifier, a label of
     * identifier, hyphen and company, and the regular and INSRES status. Returns null when no row
     * matches or when a SQLException is caught and logged.
     */
    public DeclarationExportDTO selectExportById(Integer id) {
        OperatorDAO operator = new OperatorDAO();
        DeclarationExportDTO result = null;
        PreparedStatement preparedStmt = null;
        try {
            startDBConnection();
            preparedStmt = iomConnection.prepareStatement(SELECT_EXPORT_QUERY_BY_ID);
            preparedStmt.setInt(1, id);
            ResultSet rs = preparedStmt.executeQuery();
            // If more than one row came back, the last one would be the result.
            while (rs.next()) {
                result = new DeclarationExportDTO();
                result.setId(rs.getInt("ID"));
                result.setTotalInvAmount(rs.getBigDecimal("TOTAL_INV_AMOUNT"));
                result.setTotalStatAmount(rs.getBigDecimal("TOTAL_STAT_VALUE"));
                result.setTotalNumLines(rs.getInt("TOTAL_NUM_LINES"));
                result.setRefPeriod(new Date(rs.getTimestamp("REF_PERIOD").getTime()));
                result.setFlow(rs.getString("FLOW"));
                result.setFunc(rs.getString("FUNC"));
                // The operator column is read here only to fetch that operator's view through
                // OperatorDAO.
                int operatorId = rs.getInt("ISD_CREATED_FOR_ISO_ID");
                OperatorViewDTO operatorVIEW = operator.selectOperatorView(operatorId);
                result.setBulstat(operatorVIEW.getBulstat());
                // The label joins identifier and company with a hyphen, e.g. identifier 123 and
                // company X give "123-X".
                result.setOperator(operatorVIEW.getBulstat() + "-" + operatorVIEW.getCompany());
                // Adds regular, corrective and INSRES flags using a fresh database round trip
                // keyed by this declaration's ID.
                result = findRegularStatusForExport(result);
            }
        } catch (SQLException ex) {
            Logger.getLogger(DeclarationDAO.class
                    .getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (preparedStmt != null) {
                    preparedStmt.close();
                }
                stopDBConnection();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Runs the ID-based overload and then labels every export entry with operator.toString().
     */
    public List<DeclarationExportDTO> selectDeclarationResultListForExport(OperatorResultDTO operator,
            Date minDate, Date maxDate, String flow) throws SQLException {
        List<DeclarationExportDTO> result = new ArrayList<DeclarationExportDTO>();

        result = selectDeclarationResultListForExport(operator.getId(), minDate, maxDate, flow);
        for (DeclarationExportDTO dto : result) {
            dto.setOperator(operator.toString());
        }
        return result;
    }

    /**
     * Builds the export list for one operator, flow and inclusive period range from declarations
     * that have no INSRES row yet. First every non-MONTH declaration is added, highest ID first;
     * then each MONTH declaration is merged in: it is left out when a listed entry has the same
     * period, flow and transactions, and listed entries with the same period and flow but other
     * transactions are removed before it is appended. Example: a REGULAR for period P with lines A
     * and B is listed; a MONTH for P with A and B is skipped, while one with A and C replaces it.
     */
    public List<DeclarationExportDTO> selectDeclarationResultListForExport(Integer operatorId,
            Date minDate, Date maxDate, String flow) throws SQLException {
        List<DeclarationExportDTO> result = new ArrayList<DeclarationExportDTO>();
        String error = null;
        OperatorDAO operator = new OperatorDAO();
        try {
            try {
                startDBConnection();
                // This first pass uses its own local statement and result set, and orders by ID
                // descending so newer declarations come first.
                PreparedStatement preparedStmt = iomConnection.prepareStatement(SELECT_LAST + "and func!='MONTH' order by id desc");
                preparedStmt.setInt(1, operatorId);
                preparedStmt.setTimestamp(2, new Timestamp(minDate.getTime()));
                preparedStmt.setTimestamp(3, new Timestamp(maxDate.getTime()));
                preparedStmt.setString(4, flow);
                ResultSet rs = preparedStmt.executeQuery();
                while (rs.next()) {
                    DeclarationExportDTO dto = new DeclarationExportDTO();
                    dto.setId(rs.getInt("ID"));
                    dto.setTotalInvAmount(rs.getBigDecimal("TOTAL_INV_AMOUNT"));
                    dto.setTotalStatAmount(rs.getBigDecimal("TOTAL_STAT_VALUE"));
                    dto.setTotalNumLines(rs.getInt("TOTAL_NUM_LINES"));
                    dto.setRefPeriod(new Date(rs.getTimestamp("REF_PERIOD").getTime()));
                    dto.setFlow(rs.getString("FLOW"));
                    dto.setFunc(rs.getString("FUNC"));
                    dto.setBulstat(operator.selectIdentifier(operatorId).getBulstat());
                    dto = findRegularStatusForExport(dto);
                    result.add(dto);
                }
                // No ORDER BY here, so MONTH declarations are merged in database order.
                preparedStatement = iomConnection.prepareStatement(SELECT_LAST + "and func='MONTH'");
                preparedStatement.setInt(1, operatorId);
                preparedStatement.setTimestamp(2, new Timestamp(minDate.getTime()));
                preparedStatement.setTimestamp(3, new Timestamp(maxDate.getTime()));
                preparedStatement.setString(4, flow);
                rs = preparedStatement.executeQuery();
                while (rs.next()) {
                    // Set when a listed entry already matches this MONTH declaration, which then
                    // is not appended.
                    boolean exists = false;
                    DeclarationExportDTO dto = new DeclarationExportDTO();
                    dto.setId(rs.getInt("ID"));
                    dto.setTotalInvAmount(rs.getBigDecimal("TOTAL_INV_AMOUNT"));
                    dto.setTotalStatAmount(rs.getBigDecimal("TOTAL_STAT_VALUE"));
                    dto.setTotalNumLines(rs.getInt("TOTAL_NUM_LINES"));
                    dto.setRefPeriod(new Date(rs.getTimestamp("REF_PERIOD").getTime()));
                    dto.setFlow(rs.getString("FLOW"));
                    dto.setFunc(rs.getString("FUNC"));
                    dto.setBulstat(operator.selectIdentifier(operatorId).getBulstat());
                    dto = findRegularStatusForExport(dto);
                    // Indexes of listed entries to drop, collected first so the list is not shrunk
                    // while it is being scanned.
                    List<Integer> forDelete = new ArrayList<Integer>();
                    // Each comparison reloads both declarations with their transactions through
                    // selectById, so a pass costs two full loads per listed entry.
                    for (int i = 0; i < result.size(); i++) {
                        DeclarationDTO month = selectById(dto.getId());
                        selectReference(month);
                        DeclarationDTO current = selectById(result.get(i).getId());
                        // The break on a full match stops the scan, but indexes already collected
                        // for removal before that point are still removed below.
                        if (current.getRefPeriod().equals(month.getRefPeriod())
                                && current.getFlow().equals(month.getFlow())
                                && current.sameTransactions(month)) {
                            exists = true;
                            break;
                        } else {
                            // same period and flow but different transactions: the older entry is dropped
                            if (current.getRefPeriod().equals(month.getRefPeriod())
                                    && current.getFlow().equals(month.getFlow())) {
                                forDelete.add(i);
                            }
                        }

                    }
                    // Removing from the highest index down keeps the remaining indexes valid; with
                    // forDelete [0, 2], entry 2 goes first, then entry 0.
                    for (int i = forDelete.size() - 1; i >= 0; i--) {
                        int index = forDelete.get(i);
                        result.remove(index);
                    }
                    // A merged MONTH entry lands at the end of the list, after every entry already
                    // there.
                    if (!exists) {
                        result.add(dto);
                    }
                }
            } catch (SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }

    /**
     * Reloads the declaration by dto's ID, finds the newest REGULAR or CORRECTIVE declaration for
     * the same operator, flow and period, and records on dto whether it exists, its ID, whether it
     * is CORRECTIVE, and whether it has an INSRES row with that row's status. Returns the same
     * dto.
     */
    public DeclarationExportDTO findRegularStatusForExport(DeclarationExportDTO dto) throws SQLException {
        DeclarationDTO regular = null;
        String error = null;
        try {
            try {
                // Loaded before this method opens its own connection, since selectById runs a
                // query of its own.
                DeclarationDTO month = selectById(dto.getId());
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_REGULAR_QUERY);
                preparedStatement.setInt(1, month.getIsdCreatedForISOId());
                preparedStatement.setString(2, month.getFlow());
                preparedStatement.setTimestamp(3, new Timestamp(month.getRefPeriod().getTime()));
                resultSet = preparedStatement.executeQuery();
                // next() is not checked; when no row matches, buildObject returns a DTO without an
                // ID, and the test below then leaves every flag untouched.
                resultSet.next();
                regular = buildObject(resultSet);
                // Flags are only ever set here; when no regular declaration is found, whatever dto
                // already held stays as it was.
                if (regular != null && regular.getId() != null) {
                    dto.setWithRegular(true);
                    dto.setRegularId(regular.getId());
                    // Any function other than CORRECTIVE, in practice REGULAR given the query,
                    // sets withCorrective to false.
                    if (regular.getFunc().equals("CORRECTIVE")) {
                        dto.setWithCorrective(true);
                    } else {
                        dto.setWithCorrective(false);
                    }
                    InsresDAO insresDAO = new InsresDAO();
                    // regularId was just set from regular.getId(), so the INSRES lookup is keyed
                    // by the regular declaration, not by the month one.
                    ResultDTO insres = insresDAO.selectByDeclarationId(dto.getRegularId());
                    if (insres != null && insres.getId() != null) {
                        dto.setWithInsres(true);
                        dto.setStatusReceived(insres.getDeclaration().getStatus());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                error = ex.getMessage();
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return dto;
    }

    /**
     * Returns every declaration ID of the operator in database order, empty when there are none.
     */
    public List<Integer> selectDeclarationsForOperator(Integer operatorId) throws SQLException {
        List<Integer> result = new ArrayList<Integer>();
        String error = null;
        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_IDS_FOR_OPERATOR_QUERY);
                preparedStatement.setInt(1, operatorId);
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    result.add(resultSet.getInt("ID"));
                }
            } catch (SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }

    /**
     * Lists result DTOs for one operator, exact period, flow and function, each with its totals,
     * regular and INSRES status from findRegularStatus, and the operator's identifier.
     */
    public List<DeclarationResultDTO> selectDeclarationResultList(Integer operatorId,
            Date refPeriod, String flow, String func) throws SQLException {
        List<DeclarationResultDTO> result = new ArrayList<DeclarationResultDTO>();
        String error = null;
        OperatorDAO operator = new OperatorDAO();
        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_DECLARATION_RESULT_LIST_QUERY);
                preparedStatement.setInt(1, operatorId);
                preparedStatement.setTimestamp(2, new Timestamp(refPeriod.getTime()));
                preparedStatement.setString(3, flow);
                preparedStatement.setString(4, func);
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    DeclarationResultDTO dto = new DeclarationResultDTO();
                    dto.setId(resultSet.getInt("ID"));
                    dto.setTotalInvAmount(resultSet.getBigDecimal("TOTAL_INV_AMOUNT"));
                    dto.setTotalStatAmount(resultSet.getBigDecimal("TOTAL_STAT_VALUE"));
                    dto.setTotalNumLines(resultSet.getInt("TOTAL_NUM_LINES"));
                    // Taken from the argument rather than the row; the two are equal because the
                    // query filters on FLOW.
                    dto.setFlow(flow);
                    dto.setRefPeriod(new Date(resultSet.getTimestamp("REF_PERIOD").getTime()));
                    dto.setBulstat(operator.selectIdentifier(operatorId).getBulstat());
                    result.add(dto);
                }
                // The regular-status lookup reuses this DAO's result set, so it starts only after
                // this result set has been read.
                for (DeclarationResultDTO listed : result) {
                    findRegularStatus(listed);
                }
            } catch (SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }

    /**
     * Builds a result DTO for one declaration ID from its basic row plus its regular and INSRES
     * status.
     */
    public DeclarationResultDTO selectDeclarationResult(Integer id) throws SQLException {
        DeclarationResultDTO dto = new DeclarationResultDTO();
        String error = null;
        try {
            dto = selectBasicDeclarationResult(id);
            dto = findRegularStatus(dto);
        } catch (SQLException exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, exception.getMessage());
            error = exception.getMessage();
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return dto;
    }

    /**
     * Given any declaration ID, returns the fully loaded MONTH declaration for the same operator,
     * flow and period.
     */
    public DeclarationDTO selectMonthForDeclaration(Integer id) throws SQLException {
        Integer monthId = null;
        DeclarationDTO month = null;
        String error = null;
        try {
            try {
                // The source declaration is loaded before this method opens its connection, since
                // selectById queries on its own.
                DeclarationDTO decl = selectById(id);
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_MONTH_ID_QUERY);
                preparedStatement.setInt(1, decl.getIsdCreatedForISOId());
                preparedStatement.setString(2, decl.getFlow());
                preparedStatement.setTimestamp(3, new Timestamp(decl.getRefPeriod().getTime()));
                resultSet = preparedStatement.executeQuery();
                // next() is not checked; with no MONTH row the ID read fails with SQLException,
                // which is rethrown after the connection closes.
                resultSet.next();
                monthId = resultSet.getInt("ID");
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                error = ex.getMessage();
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        // Loading the month happens after the connection is closed, through selectById with its
        // own query.
        if (monthId != null) {
            month = selectById(monthId);
        }
        return month;
    }

    /**
     * Returns the creation date of one declaration as a plain Date, or null when the column is
     * NULL.
     */
    public Date getCreationDateById(int declId) throws SQLException {
        Integer monthId = null;
        DeclarationDTO month = null;
        String error = null;
        Timestamp result = null;
        Date creation = null;
        try {
            try {
                startDBConnection();
                // The statement text is the query prefix followed by the ID's decimal digits, e.g.
                // ID 42 ends the text with "ID=42".
                preparedStatement = iomConnection.prepareStatement(SELECT_CREATION_DATE_QUERY + declId);
                resultSet = preparedStatement.executeQuery();
                resultSet.next();
                result = resultSet.getTimestamp("CREATION_DATE");
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                error = ex.getMessage();
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        // A NULL CREATION_DATE leaves result null, so null is returned instead of a Date.
        if (result != null) {
            creation = new Date(result.getTime());
        }
        return creation;
    }

    /**
     * Same lookup as findRegularStatusForExport, but filling a DeclarationResultDTO: newest
     * REGULAR or CORRECTIVE for the declaration's operator, flow and period, then its INSRES row.
     * Flags are only set when a regular declaration is found; dto is returned.
     */
    public DeclarationResultDTO findRegularStatus(DeclarationResultDTO dto) throws SQLException {
        DeclarationDTO regular = null;
        String error = null;
        try {
            try {
                DeclarationDTO month = selectById(dto.getId());
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_REGULAR_QUERY);
                preparedStatement.setInt(1, month.getIsdCreatedForISOId());
                preparedStatement.setString(2, month.getFlow());
                preparedStatement.setTimestamp(3, new Timestamp(month.getRefPeriod().getTime()));
                resultSet = preparedStatement.executeQuery();
                resultSet.next();
                regular = buildObject(resultSet);
                if (regular != null && regular.getId() != null) {
                    dto.setWithRegular(true);
                    dto.setRegularId(regular.getId());
                    if (regular.getFunc().equals("CORRECTIVE")) {
                        dto.setWithCorrective(true);
                    } else {
                        dto.setWithCorrective(false);
                    }
                    InsresDAO insresDAO = new InsresDAO();
                    // Keyed by the regular declaration's ID, so the status reflects that
                    // declaration's INSRES row, not the month's.
                    ResultDTO insres = insresDAO.selectByDeclarationId(regular.getId());
                    if (insres != null && insres.getId() != null) {
                        dto.setWithInsres(true);
                        dto.setStatusReceived(insres.getDeclaration().getStatus());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                error = ex.getMessage();
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return dto;
    }

    /**
     * Copies transaction numbers from a REGULAR or CORRECTIVE declaration onto the transactions of
     * the MONTH declaration with the same operator, flow and period. Returns false only when the
     * declaration cannot be loaded; for any other function nothing is updated and true is
     * returned.
     */
    public boolean updateMonth(Integer id) throws SQLException {
        Integer monthId = null;
        TransactionDAO transDAO;
        String error = null;
        boolean result = true;
        try {
            try {
                // Loaded before this method opens its connection, since selectById queries on its
                // own.
                DeclarationDTO input = selectById(id);
                if (input != null && input.getId() != null) {
                    startDBConnection();
                    preparedStatement = iomConnection.prepareStatement(SELECT_MONTH_ID_QUERY);
                    preparedStatement.setInt(1, input.getIsdCreatedForISOId());
                    preparedStatement.setString(2, input.getFlow());
                    preparedStatement.setTimestamp(3, new Timestamp(input.getRefPeriod().getTime()));
                    resultSet = preparedStatement.executeQuery();
                    resultSet.next();
                    monthId = resultSet.getInt("ID");
                    transDAO = new TransactionDAO();
                    List<TransactionViewDTO> transactions = transDAO.selectAllByDeclarationId(monthId);
                    // REGULAR pairs transactions by position: the month's i-th transaction gets
                    // the declaration's i-th Nr, so the month list must not be longer than the
                    // declaration's list or get(count++) runs past its end.
                    if (input.getFunc().equals("REGULAR")) {
                        int count = 0;
                        for (TransactionViewDTO t : transactions) {
                            // Each update is a separate call through TransactionDAO, one per month
                            // transaction.
                            transDAO.updateNR(t.getId(), input.getTransactions().get(count++).getNr());
                        }
                    } else if (input.getFunc().equals("CORRECTIVE")) {
                        int count = 0;
                        List<Long> newNrs = new ArrayList<Long>();
                        for (TransactionViewDTO t : input.getTransactions()) {
                            if (t.isNewState()) {
                                newNrs.add(t.getNr());
                            }
                        }
                        for (TransactionViewDTO t : transactions) {
                            // There must be at least as many new-state rows as zero-numbered month
                            // transactions, or newNrs.get runs past its end.
                            if (t.getNr() == 0) {
                                transDAO.updateNR(t.getId(), newNrs.get(count++));
                            }
                        }
                    }
                } else {
                    // Reached when selectById gives null or a DTO without an ID.
                    result = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                error = ex.getMessage();
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }

    /**
     * Reads one declaration's totals, flow and period by ID into a result DTO, without any status
     * lookup.
     */
    private DeclarationResultDTO selectBasicDeclarationResult(Integer id) throws SQLException {
        String error = null;
        DeclarationResultDTO dto = new DeclarationResultDTO();
        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(SELECT_DECLARATION_RESULT_QUERY);
                preparedStatement.setInt(1, id);
                resultSet = preparedStatement.executeQuery();
                // next() is not checked; with no row the column reads fail with SQLException,
                // which is rethrown after the connection closes.
                resultSet.next();
                dto = new DeclarationResultDTO();
                dto.setId(resultSet.getInt("ID"));
                dto.setTotalInvAmount(resultSet.getBigDecimal("TOTAL_INV_AMOUNT"));
                dto.setTotalStatAmount(resultSet.getBigDecimal("TOTAL_STAT_VALUE"));
                dto.setTotalNumLines(resultSet.getInt("TOTAL_NUM_LINES"));
                dto.setFlow(resultSet.getString("FLOW"));
                // REF_PERIOD must not be NULL, since getTime is called on the timestamp directly.
                dto.setRefPeriod(new Date(resultSet.getTimestamp("REF_PERIOD").getTime()));
            } catch (SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return dto;
    }

    /**
     * Overwrites every column of the row whose ID matches dto.getId() with the DTO's values.
     */
    public void writeUpdateDeclaration(DeclarationDTO dto) throws SQLException {
        writeDeclaration(dto, UPDATE_DECLARATION_QUERY);
    }

    /**
     * Inserts dto as a new row with ID one above the current maximum and returns that ID; the ID
     * is also set on the caller's dto.
     */
    public Integer writeNewDeclaration(DeclarationDTO dto) throws SQLException {
        Integer maxId = selectDeclarationId();
        // Example: a maximum of 41 gives 42; an empty table gives 0 + 1 = 1.
        Integer newId = new Integer(maxId.intValue() + 1);
        dto.setId(newId);
        writeDeclaration(dto, NEW_DECLARATION_QUERY);
        return newId;
    }

    /**
     * Binds the twelve values in the order shared by the insert and update statements and runs the
     * given statement once.
     */
    private void writeDeclaration(DeclarationDTO dto, String sql) throws SQLException {
        String error = null;

        try {
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(sql);
                // refPeriod and creationDate must not be null, since getTime is called on both.
                preparedStatement.setInt(1, dto.getIsdCreatedForISOId());
                preparedStatement.setTimestamp(2, new Timestamp(dto.getRefPeriod().getTime()));
                preparedStatement.setTimestamp(3, new Timestamp(dto.getCreationDate().getTime()));
                preparedStatement.setString(4, dto.getFunc());
                preparedStatement.setString(5, dto.getFlow());
                preparedStatement.setString(6, dto.getCurrencyCode());
                preparedStatement.setBigDecimal(7, dto.getTotalNetMass());
                preparedStatement.setBigDecimal(8, dto.getTotalInvAmount());
                preparedStatement.setBigDecimal(9, dto.getTotalStatValue());
                preparedStatement.setInt(10, dto.getTotalNumLines());
                preparedStatement.setInt(11, dto.getTotalNumDetailLines());
                // ID goes last for both statements: the insert's final column and the update's
                // WHERE clause.
                preparedStatement.setInt(12, dto.getId());
                preparedStatement.executeUpdate();
            } catch (SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }

        if (error != null) {
            throw new SQLException(error);
        }
    }

    /**
     * Returns the largest declaration ID, or 0 for an empty table, because getInt reads a NULL MAX
     * as 0.
     */
    public Integer selectDeclarationId() throws SQLException {
        String sql = MAX_DECLARATION_ID_QUERY;
        String error = null;
        Integer id = null;
        try {
            try {
                startDBConnection();
                // A plain Statement is enough here because the query has no parameters.
                statement = iomConnection.createStatement();
                resultSet = statement.executeQuery(sql);
                resultSet.next();
                // The column is read by the alias MAX_ID given in the query.
                id = new Integer(resultSet.getInt("MAX_ID"));
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                error = ex.getMessage();
            } finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
        } finally {
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return id;
    }

    /**
     * Deletes a declaration together with its dependent rows, children before the parent row, and
     * returns false after logging when any step throws SQLException.
     */
    public boolean deleteAllById(Integer id) {
        boolean success = true;
        try {
            DeclarationDTO dto = selectById(id);
            TransactionDAO transDAO = new TransactionDAO();
            // Transactions and envelopes are removed by declaration ID before anything else.
            transDAO.deleteByDeclarationId(id);
            EnvelopesIsdDAO envDao = new EnvelopesIsdDAO();
            envDao.deleteEnvelopesByDeclarationId(id);
            InsresDAO insResDao = new InsresDAO();
            ResultDTO insResDto = insResDao.selectByDeclarationId(id);
            // The INSRES transactions are reached through the INSRES row's own ID, so they are
            // removed before the INSRES row itself.
            if (insResDto != null) {
                InsresTransactionsDAO insResTransDao = new InsresTransactionsDAO();
                insResTransDao.deleteByInsResId(insResDto.getId());
                insResDto = null;
            }
            // Runs whether or not an INSRES row was found.
            insResDao.deleteByDeclarationId(id);
            // The declaration row goes last, after every row that refers to it.
            deleteById(id);
        } catch (SQLException ex) {
            Logger.getLogger(DeclarationDAO.class.getName()).log(Level.SEVERE, null, ex);
            success = false;
        }

        return success;
    }
}
