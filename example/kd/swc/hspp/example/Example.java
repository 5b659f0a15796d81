/*
 * Drives the salary-slip service through the calls the platform makes, in order: a release of a
 * two-slip batch, a repeat release of one slip with its own send time, a clear of slip 1001 by id,
 * and a clear of everything. After each call, print reports the returned "success" or "fail"
 * together with the current row counts of the calendar, status and detail entities, so the output
 * shows what each call added or removed. The counts are cumulative, since nothing is emptied
 * between calls.
 */
package kd.swc.hspp.example;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.RepeatSalarySlipDTO;
import kd.swc.hsbp.common.dto.salary.SalaryCalTableDTO;
import kd.swc.hsbp.common.dto.salary.SalarySlipDTO;
import kd.swc.hspp.mservice.HSPPService;
import kd.swc.hspp.mservice.api.IHSPPService;

/**
 * Plays the platform's part: calls the service as the platform does and prints what each call leaves.
 */
public class Example {
    public static void main(String[] args) {
        IHSPPService service = new HSPPService();

        SalarySlipDTO batch = new SalarySlipDTO();
        batch.setCurrUserId("admin");
        batch.setCaption("2026-12 salary");
        // Encryption type "1" is the case the tests expect to store hashed keys, while type "0"
        // stores empty ones.
        batch.setEncryptType("1");
        batch.setEncryptLevel("1");
        List<SalaryCalTableDTO> rows = new ArrayList<>();
        rows.add(calTable(1001L, 501L));
        rows.add(calTable(1002L, 502L));
        batch.setSalaryCalTableDTOList(rows);
        print("releaseSalary", service.releaseSalary(batch));

        RepeatSalarySlipDTO repeat = new RepeatSalarySlipDTO();
        repeat.setCurrUserId("admin");
        repeat.setCaption("2026-11 salary");
        repeat.setEncryptType("1");
        // A fixed send time in milliseconds, which the repeat release uses for this slip in place
        // of the current time.
        repeat.setSendTime(new Date(1764547200000L));
        repeat.setSalaryCalTableDTO(calTable(1003L, 503L));
        List<RepeatSalarySlipDTO> repeats = new ArrayList<>();
        repeats.add(repeat);
        print("repeatReleaseSalary", service.repeatReleaseSalary(repeats));

        print("clearSalaryByIds [1001]", service.clearSalaryByIds(List.of(1001L)));
        print("clearSalaryByFieldParam", service.clearSalaryByFieldParam());
    }

    private static SalaryCalTableDTO calTable(long slipId, long personId) {
        SalaryCalTableDTO calTable = new SalaryCalTableDTO();
        calTable.setSlipId(slipId);
        calTable.setPersonId(personId);
        calTable.setCalCount(1);
        calTable.setStructureSalary("{\"basic\":8000}");
        return calTable;
    }

    private static void print(String call, String result) {
        System.out.printf("%s: %s; rows: calendar %d, status %d, detail %d%n", call, result, count("hspp_salarycalendar"),
                count("hspp_salaryslipstatus"), count("hspp_salaryslipdetail"));
    }

    private static int count(String entityName) {
        // An empty filter array adds no WHERE clause, so every row of the entity is counted.
        return new SWCDataServiceHelper(entityName).query("id", new QFilter[0]).length;
    }
}
