/*
 * Stand-in for the framework's HiDataBaseUtil: bound SQL over JDBC. The connection comes from the
 * settings DB_URL, DB_USER and DB_PASSWORD (system property or environment).
 */
package com.brinofen.database;

import com.brinofen.exception.HiException;
import com.brinofen.util.HiICSProperty;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiDataBaseUtil {
	private Connection connection;

	private PreparedStatement prepare(String sql, String[] args) throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection(HiICSProperty.getProperty("DB_URL"),
					HiICSProperty.getProperty("DB_USER"), HiICSProperty.getProperty("DB_PASSWORD"));
		}
		PreparedStatement stmt = connection.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			stmt.setString(i + 1, args[i]);
		}
		return stmt;
	}

	/** Each row as a map from the upper-cased column name to its text. */
	public List<Map<String, String>> execQueryBind(String sql, String[] args) throws HiException {
		try (PreparedStatement stmt = prepare(sql, args); ResultSet rs = stmt.executeQuery()) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toUpperCase(), rs.getString(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new HiException("215114", e.getMessage(), e);
		}
	}

	public int execUpdateBind(String sql, String[] args) throws HiException {
		try (PreparedStatement stmt = prepare(sql, args)) {
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new HiException("215114", e.getMessage(), e);
		}
	}
}
