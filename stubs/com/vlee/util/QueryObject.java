// Stand-in for the accounting system's query helper: runs SQL over JDBC on the database named by DB-URL.
package com.vlee.util;

import com.vlee.bean.application.AppConfigManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

public class QueryObject
{
    private String conditions;
    private String order = "";

    public QueryObject(String[] conditions)
    {
        String where = String.join(" AND ", conditions);
        this.conditions = where.isEmpty() ? "" : " WHERE " + where;
    }

    public void setOrder(String order)
    {
        this.order = order;
    }

    public Collection query(String sql, Object... params)
    {
        Collection rows = new ArrayList();
        try(Connection con = DriverManager.getConnection(AppConfigManager.getProperty("DB-URL"));
            PreparedStatement stmt = con.prepareStatement(sql + conditions + order))
        {
            for(int i = 0; i < params.length; i++)
            {
                stmt.setObject(i + 1, params[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while(rs.next())
            {
                TreeMap columns = new TreeMap();
                for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                {
                    columns.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                }
                rows.add(columns);
            }
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
        return rows;
    }
}
