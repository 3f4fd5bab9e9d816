/*
 * Holds one session's DocDao, built from a private copy of the master's config, so its identity
 * scope belongs to this session alone.
 */
package com.ixletra.qrcode.pdf.scanner.db;

import com.ixletra.qrcode.pdf.scanner.comom.Doc;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DocDao docDao;

    private final DaoConfig docDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps sessions from sharing the cache that initIdentityScope sets up.
        docDaoConfig = daoConfigMap.get(DocDao.class).clone();
        docDaoConfig.initIdentityScope(type);

        docDao = new DocDao(docDaoConfig, this);

        // Registration lets the generic session methods route Doc entities to this DAO.
        registerDao(Doc.class, docDao);
    }

    public DocDao getDocDao() {
        return docDao;
    }

}
