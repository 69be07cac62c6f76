/*
 * Gives table-specific data-access classes shared access to an embedded HSQLDB file database.
 * Subclasses pass a table name and implement buildObject, and the base class builds SELECT, DELETE
 * and UPDATE text around that table. Each query method calls startDBConnection, runs its
 * statement, then calls stopDBConnection in a finally block; any SQL error is held until cleanup
 * ends and then rethrown as a new SQLException. One static connection is shared by all instances,
 * while the statement and result-set fields belong to each instance. The class also upgrades the
 * schema: isDbForUpdate reads the stored version and sorts the patch versions, and updateDatabase
 * runs each newer patch script through HSQLDB's SqlFile.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.util.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hsqldb.util.SqlFile;
import org.hsqldb.util.SqlToolError;

public abstract class AbstractDAO<T> {
    private final static Logger logger = Logger.getLogger(AbstractDAO.class.getName());
    private String dbPath;
    private String dbUser;
    private String dbKey;
    protected	String userHomePath = System.getProperty("user.home");
    /**
     * Static, so the connection opened by the first startDBConnection call serves every instance
     * and subclass; stopDBConnection never closes it, and only shutdown does.
     */
    protected	static	Connection iomConnection  = null;
    /**
     * These handles hold the objects of the most recent operation so that stopDBConnection can
     * close them; they are not reset to null afterwards.
     */
    protected	Statement statement = null;
    protected	ResultSet resultSet = null;
    protected   PreparedStatement preparedStatement = null;
    protected   String tableName;
    private     Settings settings;
    private     String  defaultUser     = "SA";
    private     String  defaultPassword = "";

    /**
     * Classpath folder that holds the patch scripts; the file names come from the patchBundle
     * values.
     */
    private     String    patchFilesPath = "com/ed/bgintrastat/iomclient/patchfiles/";
    /**
     * Each key is a dotted version string such as "2.1.0" and each value is the name of the patch
     * script that brings the database to that version.
     */
    private     ResourceBundle patchBundle = ResourceBundle.getBundle("com/ed/bgintrastat/iomclient/view/patch");

    /**
     * Static upgrade state shared by all instances: databaseUpdated is set only after a successful
     * commit, and versions is filled and sorted by isDbForUpdate.
     */
    private   static    boolean  databaseUpdated = false;
    private   static    String   userDbCurrentVersion = "0.0.0";
    private   static    String[] versions;

    private AbstractDAO() {
        initiate();
    }

    protected AbstractDAO(String tableName) {
        this.tableName = tableName;
        initiate();
    }

    /**
     * Every instance starts with the default credentials. The configured path becomes a file URL,
     * so a db.path of "data/iom" resolves against the working directory to something like
     * "file:/home/u/app/data/iom". If that conversion fails, the error is only logged and dbPath
     * stays unset.
     */
    private void initiate() {
        if (this.settings == null) {
            this.settings = Settings.getInstance();
        }
        this.dbUser = defaultUser;
        this.dbKey  = defaultPassword;
        try {
            this.dbPath = new File(settings.getString("db.path")).toURI().toURL().toString();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        }
    }

    /**
     * Closes the handles of the previous operation first, then opens a connection only when none
     * exists yet, so later calls reuse the same connection. A failed connect is logged and
     * rethrown as a new SQLException that carries only the message.
     */
    protected void startDBConnection() throws SQLException {
        stopDBConnection();
        if (iomConnection == null) {
            // With the file URL from initiate this becomes e.g.
            // "jdbc:hsqldb:file:/home/u/app/data/iom", HSQLDB's form for a file-based database.
            String dbAddress = "jdbc:hsqldb:"+this.dbPath;
            try {
                Class.forName("org.hsqldb.jdbcDriver");
                iomConnection = DriverManager.getConnection(dbAddress, this.dbUser, this.dbKey);
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                ex.printStackTrace();
                throw new SQLException(ex.getMessage());
            }
            catch (ClassNotFoundException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Closes the result set, then the statement, then the prepared statement, and leaves the
     * connection open. If any close throws, all three closes are tried once more. If the second
     * attempt succeeds, the first error is only logged. If it fails, a new exception is thrown.
     */
    protected void stopDBConnection() throws SQLException {

        try {
            if (resultSet != null) {
                resultSet.close();
            }

            if (statement != null) {
                statement.close();
            }

            if (preparedStatement != null) {
                preparedStatement.close();
            }
        } catch (SQLException ex) {
            // Retry closing once before giving up
            try {
                if (resultSet != null) {
                    resultSet.close();
                }

                if (statement != null) {
                    statement.close();
                }

                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                logger.log(Level.SEVERE, ex.getMessage());
            } catch (SQLException retryError) {
                logger.log(Level.SEVERE, retryError.getMessage());
                throw new SQLException(retryError.getMessage());
            }
        }
    }

    /**
     * Called with the cursor already on a row. It must map only the current row and not call
     * next(), because the callers advance the cursor themselves.
     */
    public abstract T buildObject(ResultSet resultSet);

    /**
     * Maps only the first row. Any further rows are ignored, and the result is null when the query
     * finds no row.
     */
    public T selectCustomQuery(String query) throws SQLException {
        T	t = null;
        String error = null;
        try {
            startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(query);
            if(resultSet.next()) {
                t = buildObject(resultSet);
            }
        } catch (SQLException ex) {
            error = ex.getMessage();
            logger.log(Level.SEVERE, ex.getMessage());
        }
        finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            } 
        }
        // The error is rethrown only after cleanup has run. If cleanup itself throws, that
        // exception reaches the caller instead.
        if (error != null) {
            throw new SQLException(error);
        }
        return t;
    }

    /**
     * The id is appended as text, so id 42 on table "CN" gives "SELECT * FROM CN WHERE ID=42". A
     * null id throws before any connection work, and no matching row gives null.
     */
    public T selectById (Integer id) throws SQLException {
        T	t = null;
        StringBuilder	buffer = new StringBuilder("SELECT * FROM ");
        buffer.append(this.tableName);
        buffer.append(" WHERE ID=");
        buffer.append(id.toString());
        String error = null;
        try {
            startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(buffer.toString());
            if (resultSet.next()) {
                t = buildObject(resultSet);
            }
        } catch (SQLException ex) {
            error = ex.getMessage();
            logger.log(Level.SEVERE, ex.getMessage());
        }
        finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return t;
    }

    /**
     * The argument is a raw SQL condition without the WHERE keyword, such as "YEAR=2020".
     */
    public List<T> selectAll(String where) throws SQLException {
        return selectAllQuery(where);
    }

    public List<T> selectAll() throws SQLException {
        return selectAllQuery(null);
    }

    /**
     * Builds one object per row in cursor order. It returns an empty list, not null, when there
     * are no rows.
     */
    public List<T> selectAllCustomQuery(String query) throws SQLException {
        List<T>  result  = new ArrayList<T>();
        T	 t = null;
        String error = null;
        try {
            startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(query);
            while(resultSet.next()) {
                t = buildObject(resultSet);
                result.add(t);
            }
        } catch (SQLException ex) {
            error = ex.getMessage();
            logger.log(Level.SEVERE, ex.getMessage());
        }
        finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;

    }
    
    /**
     * Reads the column labelled YEAR from each row, so the query must select a column with that
     * label. getInt turns a SQL NULL into 0.
     */
    public List<Integer> selectAllObjectCustomQuery(String query) throws SQLException {
        List<Integer>  result  = new ArrayList<>();
        Integer	 t = null;
        String error = null;
        try {
            startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(query);
            while(resultSet.next()) {
                t = resultSet.getInt("YEAR");
                result.add(t);
            }
        } catch (SQLException ex) {
            error = ex.getMessage();
            logger.log(Level.SEVERE, ex.getMessage());
        }
        finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;

    }

    /**
     * A where of "YEAR=2020" on table T yields "SELECT * FROM T WHERE YEAR=2020", and null leaves
     * out the WHERE clause, so every row is read.
     */
    private List<T> selectAllQuery(String where) throws SQLException {
        T	 t = null;
        StringBuilder	buffer = new StringBuilder("SELECT * FROM ");
        buffer.append(this.tableName);
        if(where != null) {
            buffer.append(" WHERE ");
            buffer.append(where);
        }
        return selectAllCustomQuery(buffer.toString());
    }

    public void deleteById (Integer id) throws SQLException {
        StringBuilder	buffer = new StringBuilder("DELETE FROM ");
        buffer.append(this.tableName);
        buffer.append(" WHERE ID=");
        buffer.append(id.toString());
        executeUpdate(buffer.toString());
    }

    /**
     * Runs without a condition, so every row of the table is removed.
     */
    public void deleteAll () throws SQLException {
        StringBuilder  buffer = new StringBuilder("DELETE FROM ");
        buffer.append(this.tableName);
        executeUpdate(buffer.toString());
    }

    /**
     * Both the value and the condition are pasted in verbatim, so text values need their own
     * quotes. For example, ("NAME", "'X'", "ID=3") gives "UPDATE T SET NAME='X' WHERE ID=3", and a
     * null condition updates every row.
     */
    public void updateColumn(String columnName, String newValue, String condition) throws SQLException {
        StringBuilder buffer = new StringBuilder("UPDATE ");
        buffer.append(this.tableName);
        buffer.append(" SET ");
        buffer.append(columnName);
        buffer.append("=");
        buffer.append(newValue);
        if (condition != null) {
            buffer.append(" WHERE ");
            buffer.append(condition);
        }
        executeUpdate(buffer.toString());
    }

    /**
     * Runs one statement with its values bound in order, as executeUpdate does for plain SQL.
     * Returns true when the statement is a query that finds a row.
     */
    protected boolean executePrepared(String sql, Object... values) throws SQLException {
        boolean found = false;
        String error = null;
        try {
            startDBConnection();
            preparedStatement = iomConnection.prepareStatement(sql);
            // JDBC parameters are 1-based, so values[0] binds to the first question mark.
            for (int i = 0; i < values.length; i++) {
                preparedStatement.setObject(i + 1, values[i]);
            }
            // execute returns true only when the statement yields a result set; for INSERT, UPDATE
            // or DELETE the method returns false.
            if (preparedStatement.execute()) {
                resultSet = preparedStatement.getResultSet();
                found = resultSet.next();
            }
        } catch (SQLException ex) {
            // Falls back to toString when the exception has no message, so error is never null
            // here and the failure is always rethrown below.
            error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            logger.log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return found;
    }

    /**
     * Runs on the shared connection, so the change is committed at once unless auto-commit has
     * been turned off, as updateDatabase does while patches run.
     */
    protected void executeUpdate(String update) throws SQLException {
        String error = null;
        try {
            startDBConnection();
            statement = iomConnection.createStatement();
            statement.executeUpdate(update);
        } catch (SQLException ex) {
            error = ex.getMessage();
            logger.log(Level.SEVERE, ex.getMessage());
        }
        finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
    }

    /**
     * Sends HSQLDB's SHUTDOWN so the database files are closed before the connection itself is
     * closed. Failures are only logged.
     */
    public static void shutdown() {
        if (iomConnection != null) {
            try {
                try (Statement st = iomConnection.createStatement()) {
                    st.execute("SHUTDOWN");
                }
                iomConnection.close();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
        }
    }

    public static boolean isDatabaseUpdated() {
        return databaseUpdated;
    }
    
    /**
     * Refreshes the stored version, then sorts the bundle keys into the static versions array that
     * updateDatabase walks. It reports no update only when the stored version string exactly
     * equals the highest key.
     */
    public boolean isDbForUpdate() throws SQLException {
        boolean update = true;
        
        getUserDbVersion();
        
        Set<String> set = patchBundle.keySet();

        versions = set.toArray(new String[0]);

        // Sort the array
        Arrays.sort(versions, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareDbVersions(o1, o2);
            }
        });
        
        if (userDbCurrentVersion.equals(versions[versions.length-1])){
            update = false;
        }
        
        logger.info(String.format("Current db version: %s, max patch version: %s, isDbForUpdate: %s", 
                    userDbCurrentVersion, versions[versions.length-1], update));
        
        return update;
    }
    
    /**
     * Chooses the stored version in up to three steps. First it takes MAX(version). If a "10.0.0"
     * row exists, that value replaces it. If an "11.0.0" row exists, the version of the row with
     * the highest id_version replaces it. So once 11.0.0 is recorded, a later "11.2.0" row
     * inserted with a larger id wins. If there is no DB_VERSION table, the static version keeps
     * its earlier value, "0.0.0" at first, so every patch counts as newer.
     */
    private String  getUserDbVersion() throws SQLException {
        String error = null;
        
        try {
            startDBConnection();
            
            statement = iomConnection.createStatement();
            DatabaseMetaData  dbm = iomConnection.getMetaData();
            boolean hasVersionTable;
            try (ResultSet tables = dbm.getTables(null, null, "DB_VERSION", null)) {
                hasVersionTable = tables.next();
            }
            if (hasVersionTable) {
                // Each executeQuery on the same statement closes the previous result set. That is
                // why each result is read before the next query is issued.
                ResultSet rs = statement.executeQuery("SELECT MAX(version) FROM DB_VERSION;");
                rs.next();
                userDbCurrentVersion = rs.getString(1);
            
                rs = statement.executeQuery("SELECT version FROM DB_VERSION WHERE version = '10.0.0';");
                if (rs.next()) {
                    userDbCurrentVersion = rs.getString(1);
                }
                // From version 11.0.0 on, the current version is the most recently inserted row
                rs = statement.executeQuery("SELECT version FROM DB_VERSION WHERE version = '11.0.0';");
                if (rs.next()) {
                    rs = statement.executeQuery("select version from db_version where "
                            + "id_version = (select max(id_version) from db_version);");
                    rs.next();
                    userDbCurrentVersion = rs.getString(1);
                }
            } else {
                logger.log(Level.SEVERE, "No DB_VERSION table - Database NOT Initialized");
                
            }

            } catch (SQLException ex) {
                error = ex.getMessage();
                logger.log(Level.SEVERE, ex.getMessage());
            }  
        
            finally {
                try {
                    stopDBConnection();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }  

            if (error != null) {
                throw new SQLException(error);
            }

            return userDbCurrentVersion;
    }
    
    /**
     * Returns early when this JVM has already upgraded the database, or when versions has not been
     * loaded and isDbForUpdate reports nothing to do. If versions was loaded by an earlier call,
     * that check is skipped and the stored version alone decides.
     */
    public void updateDatabase() throws SQLException{
        if (databaseUpdated || (versions == null && !isDbForUpdate())){
            return;
        }
        String message = "";
        try {
            startDBConnection();
            // Auto-commit stays off while patches run, and commit is called once after the loop.
            // Any exception triggers a rollback attempt, clears databaseUpdated and is rethrown
            // with its cause; finally restores auto-commit.
            iomConnection.setAutoCommit(false);
            
            for (String version : versions) {
                // Runs only patches newer than the stored version, in ascending order. For
                // example, with stored "2.1.0" and keys 2.0.0, 2.1.0, 2.2.0 and 3.0.0, it runs
                // 2.2.0 and then 3.0.0.
                if (compareDbVersions(version, userDbCurrentVersion) > 0) {
                    executeSQLFile(patchBundle.getString(version));
                    message = "Updated for version " + version;
                    logger.log(Level.INFO, message);
                }
            }
            iomConnection.commit();

            databaseUpdated = true;
            // The in-memory version jumps to the highest key, so a later isDbForUpdate in this JVM
            // starts from the upgraded state.
            userDbCurrentVersion = versions[versions.length-1];
            stopDBConnection();
            
        } catch (URISyntaxException | SqlToolError | IOException e) {
            databaseUpdated = false;
            iomConnection.rollback();
            logger.log(Level.SEVERE, e.getMessage());
            e.printStackTrace();
            throw new SQLException(e.getMessage(), e);
        } catch (Exception ex) {
            databaseUpdated = false;
            iomConnection.rollback();
            logger.log(Level.SEVERE, ex.getMessage());
            ex.printStackTrace();
            throw new SQLException(ex.getMessage(), ex);
        } finally {
            iomConnection.setAutoCommit(true);
        }
        
    }
    
    /**
     * SqlFile is built from a File, so the classpath script is first copied to a temporary file,
     * which is deleted when the JVM exits. File.createTempFile rejects a prefix shorter than three
     * characters, so patch file names must be at least that long.
     */
    private void executeSQLFile(String sqlFileName) throws SQLException, SqlToolError, IOException, URISyntaxException {
        File tmp = File.createTempFile(sqlFileName, ".tmp");
        // Sets a JVM-wide system property before the SqlFile is constructed.
        System.setProperty("sqlfile.charset", "UTF-8");
        tmp.setWritable(true);
        tmp.deleteOnExit();
        try (InputStream is = this.getClass().getClassLoader().getResourceAsStream(patchFilesPath + sqlFileName);
             ReadableByteChannel sourceChannel = Channels.newChannel(is);
             FileOutputStream fos = new FileOutputStream(tmp)) {
            // Copies at most Integer.MAX_VALUE bytes from the resource stream into the temporary
            // file.
            fos.getChannel().transferFrom(sourceChannel, 0, Integer.MAX_VALUE);
        }
        SqlFile file = new SqlFile(tmp, Boolean.FALSE, null);
        logger.log(Level.INFO, "Executing file: {0}", sqlFileName);
        // Runs on the shared connection without reconnecting, so the script takes part in the
        // auto-commit setting chosen by updateDatabase.
        file.execute(iomConnection, Boolean.TRUE);
    }
    
    /**
     * Compares the dot-separated parts numerically from left to right, up to the longer length.
     * For example, "9.1.0" against "10.0.0" gives -1 at the first part. When one string runs out
     * of parts first, it counts as smaller, so "1.2" against "1.2.0" gives -1. A part that is not
     * a number throws NumberFormatException, which is not caught here.
     */
    private int compareDbVersions(String o1, String o2) {
        String[] arrO1 = o1.split("\\.");
        String[] arrO2 = o2.split("\\.");
        int num1 = 0;
        int num2 = 0;
        int length;

        if (arrO1.length > arrO2.length) {
            length = arrO1.length;
        } else {
            length = arrO2.length;
        }

        for (int i = 0; i < length; i++) {
            try {
                num1 = Integer.parseInt(arrO1[i]);
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                return -1;
            }
            try {
                num2 = Integer.parseInt(arrO2[i]);
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                return 1;
            }

            if (num1 > num2) {
                return 1;
            } else if (num1 < num2) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Reads every row of the given year, ordered by CODE, for the per-year reference tables; the
     * year is bound as a parameter.
     */
    public List<T> selectAllForYear(int year) throws SQLException {
        return selectAllForYear(year, "");
    }

    /**
     * As selectAllForYear(int), with a fixed extra condition appended to the WHERE clause.
     */
    protected List<T> selectAllForYear(int year, String condition) throws SQLException {
        List<T> result = new ArrayList<T>();
        String error = null;
        try {
            startDBConnection();
            // The condition is appended as is, so it must begin with a space and a connective. For
            // example, " AND KIND='A'" gives "SELECT * FROM T WHERE YEAR=? AND KIND='A' ORDER BY
            // CODE", and an empty string adds nothing.
            preparedStatement = iomConnection.prepareStatement("SELECT * FROM " + tableName + " WHERE YEAR=?" + condition + " ORDER BY CODE");
            preparedStatement.setInt(1, year);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                result.add(buildObject(resultSet));
            }
        } catch (SQLException ex) {
            error = ex.getMessage();
            logger.log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }

}
