/*
 * Checks the four service calls against the database by reading the stored rows back. Each test
 * starts from empty tables, calls the service, then compares the calendar, status and detail rows
 * with values rebuilt from the inputs. Person ids are slip ids times 11, slip data is "slip of"
 * plus the slip id, and the expected key is recomputed from the calendar id, person id and
 * timestamp. Failure paths are forced by a null send time or by renaming the status table during
 * the call, and must leave no rows behind.
 */
package kd.swc.hspp.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.login.utils.TransferUtil;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.dto.salary.RepeatSalarySlipDTO;
import kd.swc.hsbp.common.dto.salary.SalaryCalTableDTO;
import kd.swc.hsbp.common.dto.salary.SalarySlipDTO;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hspp.mservice.api.IHSPPService;

class HSPPServiceTest {
    /**
     * These are entity names; emptyTables turns each one into its table name, T_ plus the name in
     * upper case.
     */
    private static final String CALENDAR = "hspp_salarycalendar";
    private static final String STATUS = "hspp_salaryslipstatus";
    private static final String DETAIL = "hspp_salaryslipdetail";
    private final IHSPPService service = new HSPPService();

    @BeforeEach
    void emptyTables() {
        // The _l table is included because clearSalaryByFieldParamEmptiesAllFourTables inserts
        // into it directly.
        for (String entity : List.of(CALENDAR, STATUS, DETAIL, "hspp_salarycalendar_l")) {
            SWCDbUtil.execute(SWCConstants.HSPP_ROUETE, "DELETE FROM T_" + entity.toUpperCase(), new Object[0]);
        }
    }

    @Test
    void releaseSalaryWritesThreeRowsASlipUnderOneTimestamp() throws Exception {
        long before = System.currentTimeMillis();
        assertEquals("success", service.releaseSalary(batch("1", 11L, 12L)));
        long after = System.currentTimeMillis();

        DynamicObject[] calendars = rows(CALENDAR, "id,person.id,caption,releasetimestamp");
        assertEquals(2, calendars.length);
        long timestamp = calendars[0].getLong("releasetimestamp");
        // The single timestamp must fall inside the call, so it is taken at release time and not
        // supplied by the caller.
        assertTrue(timestamp >= before && timestamp <= after);
        Set<String> keys = new HashSet<>();
        for (DynamicObject calendar : calendars) {
            assertEquals("caption", calendar.getString("caption"));
            assertEquals(timestamp, calendar.getLong("releasetimestamp"));
            keys.add(key(calendar.getLong("id"), calendar.getLong("person.id"), timestamp));
        }
        // Each detail key must match the key rebuilt from one calendar row, which ties every
        // detail row to its calendar row.
        assertEquals(keys, details("encrykey"));
        assertEquals(Set.of("slip of 11", "slip of 12"), details("salaryslipdata"));
        DynamicObject[] statuses = rows(STATUS, "slip,salarycalendar.id,encrypttype,isview,isconfirm,isrecycle");
        assertEquals(Set.of(11L, 12L), Arrays.stream(statuses).map(s -> s.getLong("slip")).collect(Collectors.toSet()));
        assertEquals(Arrays.stream(calendars).map(c -> c.getLong("id")).collect(Collectors.toSet()),
                Arrays.stream(statuses).map(s -> s.getLong("salarycalendar.id")).collect(Collectors.toSet()));
        for (DynamicObject status : statuses) {
            assertEquals("1", status.getString("encrypttype"));
            // Concatenating the three flags checks in one assertion that isview, isconfirm and
            // isrecycle are each "0".
            assertEquals("000", status.getString("isview") + status.getString("isconfirm") + status.getString("isrecycle"));
        }

        emptyTables();
        assertEquals("success", service.releaseSalary(batch("0", 13L)));
        // With encrypt type "0", the detail key is empty rather than hashed.
        assertEquals(Set.of(""), details("encrykey"));

        emptyTables();
        assertEquals("fail", withoutStatusTable(() -> service.releaseSalary(batch("1", 14L))));
        // The calendar and detail saves that ran before the failing status save must be rolled
        // back, so all three counts are 0.
        assertEquals(List.of(0, 0, 0), counts());
    }

    @Test
    void repeatReleaseSalaryKeysEachSlipBySendTime() throws Exception {
        assertEquals("success", service.repeatReleaseSalary(new ArrayList<>(List.of(repeat(21L, new Date(21000L)),
                repeat(22L, new Date(22000L))))));
        Set<String> keys = new HashSet<>();
        for (DynamicObject calendar : rows(CALENDAR, "id,person.id,releasetime,releasetimestamp")) {
            // Person id is slip id times 11 and send time is slip id times 1000, so slip 21 gives
            // person 231, and 231 / 11 * 1000 = 21000.
            long sendTime = calendar.getLong("person.id") / 11 * 1000;
            assertEquals(sendTime, calendar.getLong("releasetimestamp"));
            assertEquals(sendTime, ((Date) calendar.get("releasetime")).getTime());
            keys.add(key(calendar.getLong("id"), calendar.getLong("person.id"), sendTime));
        }
        assertEquals(2, keys.size());
        assertEquals(keys, details("encrykey"));

        emptyTables();
        // One entry with a null send time fails the whole list, including slip 23, whose send time
        // is valid.
        assertEquals("fail", service.repeatReleaseSalary(new ArrayList<>(List.of(repeat(23L, new Date()), repeat(24L, null)))));
        assertEquals(List.of(0, 0, 0), counts());
        // A failing status save also undoes the other saves of a repeat release.
        assertEquals("fail", withoutStatusTable(() -> service.repeatReleaseSalary(new ArrayList<>(List.of(repeat(25L, new Date()))))));
        assertEquals(List.of(0, 0, 0), counts());
    }

    @Test
    void clearSalaryByFieldParamEmptiesAllFourTables() {
        service.releaseSalary(batch("1", 31L, 32L));
        // A row is inserted by raw SQL so that clearing this table is checked even if the release
        // wrote nothing to it.
        SWCDbUtil.execute(SWCConstants.HSPP_ROUETE, "INSERT INTO T_HSPP_SALARYCALENDAR_L (pkid, id) VALUES (?, ?)",
                new Object[]{1L, 2L});

        assertEquals("success", service.clearSalaryByFieldParam());
        assertEquals(List.of(0, 0, 0), counts());
        assertEquals(0, rows("hspp_salarycalendar_l", "pkid").length);
    }

    @Test
    void clearSalaryByIdsRemovesOnlyTheGivenSlips() throws Exception {
        service.releaseSalary(batch("1", 41L, 42L, 43L));
        DynamicObject kept = Arrays.stream(rows(CALENDAR, "id,person.id,releasetimestamp"))
                .filter(c -> c.getLong("person.id") == 43L * 11).findFirst().orElseThrow();

        assertEquals("success", service.clearSalaryByIds(List.of(41L, 42L)));
        assertEquals(List.of(43L), Arrays.stream(rows(STATUS, "slip")).map(s -> s.getLong("slip")).collect(Collectors.toList()));
        assertEquals(kept.getLong("id"), rows(CALENDAR, "id")[0].getLong("id"));
        assertEquals(Set.of(key(kept.getLong("id"), kept.getLong("person.id"), kept.getLong("releasetimestamp"))),
                details("encrykey"));
        assertEquals(List.of(1, 1, 1), counts());

        // An id with no rows still returns "success" and deletes nothing.
        assertEquals("success", service.clearSalaryByIds(List.of(99L)));
        assertEquals(List.of(1, 1, 1), counts());

        // Unencrypted slips share the empty key, so clearing one must not take the others' data.
        service.releaseSalary(batch("0", 44L, 45L));
        assertEquals("success", service.clearSalaryByIds(List.of(44L)));
        assertTrue(details("salaryslipdata").contains("slip of 45"));
    }

    /**
     * Builds a batch with only a caption, an encrypt type and one calculation row a slip; the
     * user, view and level stay null.
     */
    private static SalarySlipDTO batch(String encryptType, Long... slipIds) {
        SalarySlipDTO batch = new SalarySlipDTO();
        batch.setCaption("caption");
        batch.setEncryptType(encryptType);
        List<SalaryCalTableDTO> calTables = new ArrayList<>();
        for (Long slipId : slipIds) {
            calTables.add(calTable(slipId));
        }
        batch.setSalaryCalTableDTOList(calTables);
        return batch;
    }

    // Person id is the slip id times 11, so rows can be told apart by person.
    private static SalaryCalTableDTO calTable(long slipId) {
        SalaryCalTableDTO calTable = new SalaryCalTableDTO();
        calTable.setSlipId(slipId);
        calTable.setPersonId(slipId * 11);
        // Distinct slip data for each slip lets details("salaryslipdata") show which slips' detail
        // rows remain.
        calTable.setStructureSalary("slip of " + slipId);
        return calTable;
    }

    private static RepeatSalarySlipDTO repeat(long slipId, Date sendTime) {
        RepeatSalarySlipDTO repeat = new RepeatSalarySlipDTO();
        repeat.setEncryptType("1");
        repeat.setSendTime(sendTime);
        repeat.setSalaryCalTableDTO(calTable(slipId));
        return repeat;
    }

    // Runs the call with the status table renamed away, so its save throws after the others succeed.
    private static String withoutStatusTable(Supplier<String> call) {
        SWCDbUtil.execute(SWCConstants.HSPP_ROUETE, "ALTER TABLE T_HSPP_SALARYSLIPSTATUS RENAME TO T_OFF", new Object[0]);
        try {
            return call.get();
        } finally {
            // The rename back sits in finally so that later tests, whose emptyTables deletes from
            // T_HSPP_SALARYSLIPSTATUS, still find the table if the call throws.
            SWCDbUtil.execute(SWCConstants.HSPP_ROUETE, "ALTER TABLE T_OFF RENAME TO T_HSPP_SALARYSLIPSTATUS", new Object[0]);
        }
    }

    private static DynamicObject[] rows(String entity, String fields) {
        return new SWCDataServiceHelper(entity).query(fields, new QFilter[0]);
    }

    private static List<Integer> counts() {
        return List.of(rows(CALENDAR, "id").length, rows(STATUS, "id").length, rows(DETAIL, "id").length);
    }

    private static Set<String> details(String field) {
        // The values are collected into a set, so equal values across rows count once.
        return Arrays.stream(rows(DETAIL, field)).map(d -> d.getString(field)).collect(Collectors.toSet());
    }

    private static String key(long calendarId, long personId, long timestamp) throws Exception {
        // The three numbers are joined with no separator, so calendar 5, person 121 and timestamp
        // 21000 hash the text "512121000"; the key is that digest followed by the digest of the
        // digest text.
        String first = TransferUtil.sha1("" + calendarId + personId + timestamp);
        return first + TransferUtil.sha1(first);
    }
}
