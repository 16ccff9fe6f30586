/*
 * Holds the inputs that a per-column deployment step needs: the Hibernate class being processed,
 * the current database model, string-keyed table and resolved-mapping lookups, the queued C2O view
 * data, and a date-time generation flag. The fields are final, but the maps are stored by
 * reference rather than copied, so any change made through a getter is seen by whoever passed the
 * map in.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

import java.util.List;
import java.util.Map;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.view.c2o.ViewC2OData;

public class StorageDeployInfoForColumn {
    private final HibernateClass hibernateClass;
    private final Database currentModel;
    private final boolean genDateTimeJava;
    private final Map<String,Table> tables;
    private final Map<String, HibernateClass> resolvedMappings;
    /**
     * The same map instance that the caller passed in, so additions made through getDataViewC2O
     * reach the caller's map.
     */
    private final Map<String, List<ViewC2OData>> dataViewC2O;

    public StorageDeployInfoForColumn(HibernateClass cls,
                                      Database currentModel,
                                      Map<String, Table> tables,
                                      Map<String, HibernateClass> mappings,
                                      Map<String, List<ViewC2OData>> dataViewC2O,
                                      boolean genDateTimeJava) {
        // There are no null checks: any argument, including null, is stored unchanged.
        this.genDateTimeJava = genDateTimeJava;
        this.hibernateClass = cls;
        this.currentModel = currentModel;
        this.tables = tables;
        this.resolvedMappings= mappings;
        this.dataViewC2O = dataViewC2O;
    }

    public HibernateClass getHibernateClass() {
        return hibernateClass;
    }

    public Database getCurrentModel() {
        return currentModel;
    }

    public Map<String,Table> getTables() {
        return tables;
    }

    public boolean getGenDateTimeJava() {
        return genDateTimeJava;
    }

    public Map<String, HibernateClass> getResolvedMappings() {
        return resolvedMappings;
    }

    public Map<String, List<ViewC2OData>> getDataViewC2O() {
        return dataViewC2O;
    }
}
