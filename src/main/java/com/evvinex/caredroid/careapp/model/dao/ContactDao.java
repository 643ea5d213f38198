/*
 * Gives ORMLite access to Contact rows through BaseDao, plus a person-keyed best-name ordering and
 * a lookup by the local "_id" column.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import lombok.SneakyThrows;

public class ContactDao extends BaseDao<Contact> {

    public ContactDao(ConnectionSource connectionSource, DatabaseTableConfig<Contact> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }

    public ContactDao(ConnectionSource connectionSource, Class<Contact> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public ContactDao(Class<Contact> dataClass) throws SQLException
    {
        super(dataClass);
    }

    /**
     * Only the ordering is set, with no filter: rows whose contact_for_person_id differs from the
     * id sort by best_name ascending, while that person's rows get NULL from the CASE and share
     * one key. A null id is inserted as the text null.
     */
    public <T extends BaseCachedModel> QueryBuilder<Contact, Long> orderByBestName(String inPersonId) {
        // Double quotes so the id cannot close the quoted value
        String escapedPersonId = inPersonId == null ? null : inPersonId.replace("\"", "\"\"");
        QueryBuilder<Contact, Long> result = queryBuilder();
        result.orderByRaw(" CASE WHEN contacts.contact_for_person_id!=\"" + escapedPersonId + "\" THEN contacts.best_name END ASC");
        return result;
    }

    @SneakyThrows
    public Contact queryById(long inId) {
        Where<Contact, Long> where  = queryBuilder().where();
        where.eq("_id", Long.valueOf(inId));

        return where.queryForFirst();
    }
}
