/*
 * Keeps lazily built greenDAO access objects for routers and terminals over the "smart.db" SQLite
 * file, and wraps them in lookup and save helpers. initWithContext must run before any other call,
 * because the first dao access opens the database with the stored context. Lookups match on a key
 * column (terminal MAC, router device id) and return the first row or null. The insert-or-update
 * helpers reuse those lookups and copy the stored primary key onto the passed object, so a save
 * for a known key updates that row rather than adding another.
 */
package com.dorvivex.utils.db;

import android.content.Context;

import com.dorvivex.models.Router;
import com.dorvivex.models.Terminal;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 数据库操作工具类
 */

public final class DBUtils {
    /**
     * Read only when a dao is first built; setting a new context later does not reopen the
     * database.
     */
    private static Context sContext;

    private static RouterDao sRouterDao;
    private static TerminalDao sTerminalDao;

    public static void initWithContext(Context context) {
        sContext = context;
    }

    public static RouterDao routerDao() {
        // Built once on the first call and then cached. terminalDao builds its own helper and
        // session on the same file, so the two daos do not share a session or identity scope.
        if (sRouterDao == null) {
            // 获取数据库
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(sContext, "smart.db", null);
            DaoMaster master = new DaoMaster(helper.getWritableDatabase());
            DaoSession session = master.newSession();
            sRouterDao = session.getRouterDao();
        }
        return sRouterDao;
    }

    public static TerminalDao terminalDao() {
        if (sTerminalDao == null) {
            // 获取数据库
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(sContext, "smart.db", null);
            DaoMaster master = new DaoMaster(helper.getWritableDatabase());
            DaoSession session = master.newSession();
            sTerminalDao = session.getTerminalDao();
        }
        return sTerminalDao;
    }

    /**
     * 根据终端MAC获取终端
     * @param mac 终端MAC
     * @return 终端，不存在时返回null
     */
    public static Terminal getTerminalByMac(String mac) {
        // 通过MAC来查询数据库
        QueryBuilder<Terminal> qb = terminalDao().queryBuilder();
        qb.where(TerminalDao.Properties.Mac.eq(mac));
        List<Terminal> data = qb.list();
        // When several rows share the MAC, the first one in the query result is returned; an empty
        // result gives null.
        return data.size() == 0 ? null : data.get(0);
    }

    /**
     * 将终端插入数据库
     * @param terminal 终端
     */
    public static void insertTerminal(Terminal terminal) {
        terminalDao().insert(terminal);
    }

    public static void updateTerminal(Terminal terminal) {
        terminalDao().update(terminal);
    }

    public static void insertOrUpdateTerminal(Terminal terminal) {
        Terminal temp = getTerminalByMac(terminal.getMac());
        if (temp != null) {
            // Copying the stored id onto the incoming object makes update target the existing row,
            // since greenDAO updates by primary key.
            terminal.setId(temp.getId());
            updateTerminal(terminal);
        } else {
            insertTerminal(terminal);
        }
    }

    public static Router getRouterById(String devId) {
        QueryBuilder<Router> qb = routerDao().queryBuilder();
        qb.where(RouterDao.Properties.DevId.eq(devId));
        List<Router> routers = qb.list();
        return routers.size() == 0 ? null : routers.get(0);
    }

    public static String getRouterRootPasswordById(String devId) {
        Router router = getRouterById(devId);
        // Null both when no router matches and when the matched router's stored password is null.
        return router == null ? null : router.getRootPassword();
    }

    public static void insertRouter(Router router) {
        routerDao().insert(router);
    }

    public static void updateRouter(Router router) {
        routerDao().update(router);
    }

    public static void insertOrUpdateRouter(Router router) {
        Router temp = getRouterById(router.getDevID());
        if (temp != null) {
            router.setId(temp.getId());
            updateRouter(router);
        } else {
            insertRouter(router);
        }
    }
}
