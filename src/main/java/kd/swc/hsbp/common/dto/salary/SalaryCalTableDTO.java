/*
 * Holds one calculated salary row as the release calls take it: the slip and person it belongs to,
 * the salary file and pay subject references, the payroll period and the slip's content. It is
 * plain data with boxed fields, so any of them may be null, and no field is checked here.
 */
package kd.swc.hsbp.common.dto.salary;

import java.io.Serializable;
import java.util.Date;

/**
 * One calculated salary row: the slip, the person, the period and the slip data.
 */
public class SalaryCalTableDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * clearSalaryByIds selects rows by this id, which the status row keeps as its slip value.
     */
    private Long slipId;
    /**
     * In encrypted releases this is joined as text with the calendar id and timestamp, then
     * hashed, to form the detail row's key.
     */
    private Long personId;
    private Long salaryFileId;
    private Long salaryFileVId;
    private Date payRollDate;
    private Integer calCount;
    private Date startDate;
    private Date endDate;
    private Long paySubjectId;
    private Long paySubjectVId;
    /**
     * The tests store this unchanged as the detail row's slip data; the example passes JSON and
     * the tests pass plain text, so no format is required here.
     */
    private String structureSalary;

    public Long getSlipId() {
        return slipId;
    }

    public void setSlipId(Long slipId) {
        this.slipId = slipId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getSalaryFileId() {
        return salaryFileId;
    }

    public void setSalaryFileId(Long salaryFileId) {
        this.salaryFileId = salaryFileId;
    }

    public Long getSalaryFileVId() {
        return salaryFileVId;
    }

    public void setSalaryFileVId(Long salaryFileVId) {
        this.salaryFileVId = salaryFileVId;
    }

    public Date getPayRollDate() {
        return payRollDate;
    }

    public void setPayRollDate(Date payRollDate) {
        this.payRollDate = payRollDate;
    }

    public Integer getCalCount() {
        return calCount;
    }

    public void setCalCount(Integer calCount) {
        this.calCount = calCount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getPaySubjectId() {
        return paySubjectId;
    }

    public void setPaySubjectId(Long paySubjectId) {
        this.paySubjectId = paySubjectId;
    }

    public Long getPaySubjectVId() {
        return paySubjectVId;
    }

    public void setPaySubjectVId(Long paySubjectVId) {
        this.paySubjectVId = paySubjectVId;
    }

    public String getStructureSalary() {
        return structureSalary;
    }

    public void setStructureSalary(String structureSalary) {
        this.structureSalary = structureSalary;
    }
}
