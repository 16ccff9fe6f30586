/*
 * Generates PL/pgSQL scripts that audit changes to a class table "Z#<classid>".
 * generateDDLLoggingTrigger builds a trigger function log_valsh_<classid> from insert, delete and
 * update/delete sections, then adds a row trigger that calls it. Each section passes values to the
 * shared logvals function, which inserts a row into aud.valsh, so getDDLCreateFuncLogVals must be
 * run before any trigger fires. Each column's logging string is read by its last hex digit, whose
 * bits decide whether an insert section is added and which change test guards the column.
 * generateDDLDropLoggingTrigger removes both the trigger and its function.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.postgresql.triggers.logging;

import com.google.common.base.Strings;

import java.util.List;

import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ColumnElement;

public class GenerateLoggingTriggers {

	/**
	 * Bit flags tested against the last hex digit of a column's logging value. With 8 set, changes
	 * from or to null are logged too; otherwise a change is logged only when the old value is
	 * non-null. With 4 set, inserts are logged.
	 */
	public static final byte ATTR_LOGGING_EMPTY = 8;
	public static final byte ATTR_LOGGING_NEW   = 4;
	
	private final static String TIMESTAMP = "TIMESTAMP";
	
	private final static String CREATE_FUNC_LOGVALS = "" +
			"create or replace function logvals(p_obj_id varchar(128), p_audsid numeric, p_user_id varchar(70), p_qual varchar(700), p_base_id varchar(16), p_value varchar(4000), p_class_id varchar(16) default null)\r\n"
			+ " returns void \r\n" + 
			"LANGUAGE plpgsql \r\n" + 
			"as $$ \r\n" +
			"begin \r\n" + 
			"insert into aud.valsh(id,time,obj_id,class_id,audsid,user_id,qual,base_id,value) \r\n" + 
			"values(nextval('aud.vals_id'), current_timestamp,p_obj_id,p_class_id,p_audsid,p_user_id,p_qual,p_base_id,p_value); \r\n" + 
			"return; \r\n" + 
			"end; \r\n" + 
			"$$; \r\n"; 
	
	/**
	 * The placeholders are, in order: the name suffix, the dollar-quote tag, the class id stored
	 * in c, the body sections and the closing tag. The function raises an exception when there is
	 * no session or user, or when a non-delete row's su differs from the session id.
	 */
	private final static String CREATE_TRIGGER_FUN = "" +
			"create or replace function log_valsh_%s() returns trigger \r\n" + 
			"LANGUAGE plpgsql \r\n" + 
			"as $log_valsh_%s$ \r\n" + 
			"declare c varchar(16); obj_id varchar(128);audsid numeric; user_id varchar(70); qual varchar(700);base_id varchar(16); value varchar(4000); dummy varchar(1); \r\n" + 
			"begin \r\n" + 
			"\tc:='%s'; \r\n" + 
			"\taudsid:=get_ses_id(); \r\n" + 
			"\tuser_id:=get_usr(); \r\n" + 
			"\tif audsid is null or user_id is null or (TG_OP!='DELETE' and audsid!=new.su) then RAISE EXCEPTION 'Attempt to change data in the noninitialized session!'; end if; \r\n" + 
			"\t%s " + 
			"\tRETURN NEW; \r\n" + 
			"end; \r\n" + 
			"$log_valsh_%s$; \r\n";

	
	private final static String DROP_LOGGING_TRIGGER_FUN ="" +
			"drop function IF EXISTS log_valsh_%s() ;\r\n";
	
	private final static String DROP_LOGGING_TRIGGER ="" +
			"drop trigger IF EXISTS \"LOG_Z#%s\" on \"Z#%s\" ;\r\n";
	
	/**
	 * Starts with the drop, so recreating the trigger for a class replaces the existing one. The
	 * second %s takes the optional " insert or " event.
	 */
	private final static String CREATE_LOGGING_TRIGGER = DROP_LOGGING_TRIGGER
			+"create trigger \"LOG_Z#%s\" \r\n" + 
			"AFTER %s update or delete ON \"Z#%s\" FOR EACH row execute procedure log_valsh_%s(); \r\n";

	private final static String SECTION_CALL_FUNC_LOGVALS = "perform logvals(obj_id, audsid, user_id,qual, base_id, value, c); \r\n";
	
	private final static String SECTION_INSERT = "\tif TG_OP='INSERT' then \r\n" + 
			"\t\tobj_id:=new.id; qual:='#NEWOBJ#';base_id:='STRUCTURE'; value:= COALESCE(%s, c); \r\n"
			+ "\t\t" + SECTION_CALL_FUNC_LOGVALS +
			"\tend if; \r\n";
	
	private final static String SECTION_DELETE = "\tif TG_OP='DELETE' then \r\n" + 
			"\t\tobj_id:=old.id; qual:='#DELOBJ#';base_id:='STRUCTURE'; value:= COALESCE(%s, c); \r\n"
			+ "\t\t" + SECTION_CALL_FUNC_LOGVALS +
			"\tend if; \r\n";
	
	private final static String SECTION_UPDATE_DELETE = "\tif TG_OP!='INSERT' then \r\n %s " + 		
			"\tend if; \r\n";

	private final static String SECTION_INIT_VAR = "\t\t\tobj_id:=old.id; qual:='%s';base_id:='%s'; value:=%s; \r\n"; //qual, base_id, value
	private final static String IF_FOR_EMPTY_VALUE = "\t\tif TG_OP='DELETE' or (not ((new.%s is null and old.%s is null or COALESCE(new.%s = old.%s,false)))) then \r\n"; //columnName+
	private final static String IF_FOR_NOT_EMPTY_VALUE = "\t\tif not old.%s is null and (TG_OP='DELETE' or COALESCE(new.%s != old.%s,true)) then \r\n"; //columnName+

    /**
     * Возвращает текст script-а для создания функции logvals
     */
    public static String getDDLCreateFuncLogVals() {
        return CREATE_FUNC_LOGVALS;
    }

	/*
	 * Метод генерации скрипта для триггера логгирования столбцов для указанного класса свойства
	 * */
	public static String generateDDLLoggingTrigger(String classid, List<ColumnElement> columnsNeedLogging) {
		StringBuilder res = new StringBuilder();
		
		String sectionInsert = getSectionInsert(columnsNeedLogging);
		String sectionDelete = getSectionDelete(columnsNeedLogging);
		String sectionUpdateDelete = getSectionUpdateDelete(columnsNeedLogging);
		String bodyTriggerFunc = sectionInsert + sectionDelete + sectionUpdateDelete;
		
		res.append(getDDLTriggerFunc(classid, bodyTriggerFunc));
		
		// The trigger listens for inserts only when some column has the NEW bit set, because
		// sectionInsert is empty otherwise.
		res.append(getDDLTrigger(classid, !Strings.isNullOrEmpty(sectionInsert)));
		
		return res.toString();
	}

    protected static String getDDLTrigger(String classid, boolean needAddEventInsert) {
        String eventInsert = needAddEventInsert ? " insert or " : "";
        // Six arguments: two for the drop, then the trigger name, the insert event, the table and
        // the function suffix.
        return String.format(CREATE_LOGGING_TRIGGER, classid, classid, classid, eventInsert, classid, classid);
    }

    protected static String getDDLTriggerFunc(String classid, String bodyTriggerFunc) {
        return String.format(CREATE_TRIGGER_FUN, classid, classid, classid, bodyTriggerFunc, classid);
    }

    protected static String getSectionUpdateDelete(List<ColumnElement> columnsNeedLogging) {
		StringBuilder updateColumns = new StringBuilder();
		for (ColumnElement elem : columnsNeedLogging) {
			String columnName = elem.getColumn();
			String columnBaseClassID = getBaseClassID(elem);
			String qual = elem.getName();
			int intLoggingValue = parseUnsignedInt(elem.getLogging());

			String ifColumn = "";

			// Example: logging value "C" gives 12, and 12 & 8 = 8, so the null-aware test is used.
			// Value "4" gives 4 & 8 = 0, so the test that requires a non-null old value is used.
			if ((intLoggingValue & ATTR_LOGGING_EMPTY) == ATTR_LOGGING_EMPTY) {
				ifColumn = String.format(IF_FOR_EMPTY_VALUE, columnName, columnName, columnName, columnName);
			} else {
				ifColumn = String.format(IF_FOR_NOT_EMPTY_VALUE, columnName, columnName, columnName);
			}
			
			// The qual is the upper-cased property name, and the logged value is always the old
			// column value, formatted according to its base class.
			String initVarIfColumn = String.format(SECTION_INIT_VAR, qual.toUpperCase(), columnBaseClassID, getValue("old", elem));
			
			updateColumns.append(ifColumn);
			updateColumns.append(initVarIfColumn);
			updateColumns.append("\t\t\t" + SECTION_CALL_FUNC_LOGVALS);
			updateColumns.append("\t\tend if; \r\n");
		}
		return String.format(SECTION_UPDATE_DELETE, updateColumns.toString());
	}

	protected static int parseUnsignedInt(String loggingValue) {
		// Only the last character is parsed, as hex, so "0C" and "C" both give 12. An empty string
		// or a non-hex last character throws.
		return Integer.parseUnsignedInt(loggingValue.substring(loggingValue.length() - 1), 16);
	}

	protected static String getBaseClassID(ColumnElement propertyElement) {
		//ядро логгирования поддерживает тип данных TIMESTAMP
		//он записывается в классе свойства базового класса, но не выносится в ddl
		//разворачиваем это в генерации тригера.
		String baseClassID = propertyElement.getBaseClassId();
		String selfClassID = propertyElement.getSelfClassId();
        // Example: base DATE with self id TIMESTAMP(6) becomes TIMESTAMP, so getValue formats
        // microseconds. A null base id throws.
        if (baseClassID.equals("DATE") && selfClassID.startsWith(TIMESTAMP)) {
            return TIMESTAMP;
        }
		return baseClassID;
	}

	protected static String getSectionInsert(List<ColumnElement> columnsNeedLogging) {
		if (isNeedAddSectionInsert(columnsNeedLogging)) {
			// The insert section logs the first column's new value, or the class id when that
			// value is null, whichever column set the NEW bit.
			return String.format(SECTION_INSERT, getValue("new", columnsNeedLogging.get(0)));
		}
		return "";
	}

	private static boolean isNeedAddSectionInsert(List<ColumnElement> columnsNeedLogging) {
		return columnsNeedLogging.stream().anyMatch(GenerateLoggingTriggers::isLoggingNew);
	}

	protected static boolean isLoggingNew(ColumnElement elem) {
		int intLoggingValue = parseUnsignedInt(elem.getLogging());
		return (intLoggingValue & ATTR_LOGGING_NEW) == ATTR_LOGGING_NEW;
	}

	protected static String getSectionDelete(List<ColumnElement> columnsNeedLogging) {
		// Always added, and like the insert section it uses only the first column; an empty list
		// throws here.
		return String.format(SECTION_DELETE, getValue("old", columnsNeedLogging.get(0)));
	}

	private static String getValue(String prefColumn, ColumnElement propertyElement) {
		String baseClassID = getBaseClassID(propertyElement);
		String column = prefColumn + "." + propertyElement.getColumn();
		String toChar = "to_char(%s)";
		String value = "";

		// Example: a NUMBER column AMOUNT with prefix old gives to_char(old.AMOUNT); columns of
		// other base classes are logged unconverted.
		switch (baseClassID) {
		case ("NUMBER"):
			value = String.format(toChar, column);
			break;
		case ("DATE"):
			value = String.format(toChar, column + ", 'YYYY-MM-DD HH24:MI:SS'");
			break;
		case (TIMESTAMP):
			value = String.format(toChar, column + ", 'YYYY-MM-DD HH24:MI:SS.US'");
			break;
		default:
			value = column;
			break;
		}
		return value;
	}
	
	public static String generateDDLDropLoggingTrigger(String classId) {
		// Drops the trigger before its function, since PostgreSQL refuses to drop a function that
		// a trigger still depends on.
		return String.format(DROP_LOGGING_TRIGGER, classId, classId) +
				String.format(DROP_LOGGING_TRIGGER_FUN, classId);
	}

}
