/*
 * Builds the router and terminal data access objects from a shared config map and registers them
 * by entity class. Each config is cloned before its identity scope is set, so this session's
 * entity cache stays separate from other sessions built from the same map.
 */
package com.dorvivex.utils.db;

import android.database.sqlite.SQLiteDatabase;

import com.dorvivex.models.Router;
import com.dorvivex.models.Terminal;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig routerDaoConfig;
    private final DaoConfig terminalDaoConfig;

    private final RouterDao routerDao;
    private final TerminalDao terminalDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope from changing the shared config held in the map.
        routerDaoConfig = daoConfigMap.get(RouterDao.class).clone();
        routerDaoConfig.initIdentityScope(type);

        terminalDaoConfig = daoConfigMap.get(TerminalDao.class).clone();
        terminalDaoConfig.initIdentityScope(type);

        routerDao = new RouterDao(routerDaoConfig, this);
        terminalDao = new TerminalDao(terminalDaoConfig, this);

        registerDao(Router.class, routerDao);
        registerDao(Terminal.class, terminalDao);
    }

    /**
     * Empties both entity caches, so later loads read from the database instead of returning
     * previously cached objects.
     */
    public void clear() {
        routerDaoConfig.getIdentityScope().clear();
        terminalDaoConfig.getIdentityScope().clear();
    }

    public RouterDao getRouterDao() {
        return routerDao;
    }

    public TerminalDao getTerminalDao() {
        return terminalDao;
    }

}
