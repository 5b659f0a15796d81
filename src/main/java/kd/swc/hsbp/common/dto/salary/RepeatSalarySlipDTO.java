/*
 * Holds one slip's parameters for a repeat release: the batch fields of SalarySlipDTO plus a send
 * time of its own, with a single calculation row in place of a list. A list of these goes to
 * repeatReleaseSalary, one entry a slip. The accessors only store and return, with no checks, so
 * any field can be null; the tests expect one entry with a null send time to make the whole call
 * return "fail" and save nothing.
 */
package kd.swc.hsbp.common.dto.salary;

import java.io.Serializable;
import java.util.Date;

/**
 * Release parameters of one slip that is released again at its own send time.
 */
public class RepeatSalarySlipDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String currUserId;
    private String caption;
    private String remark;
    private Long salaryViewId;
    private Long salaryViewVId;
    private String encryptLevel;
    private String encryptType;
    private Date invalidTime;
    /**
     * Per the tests, both the calendar row's release time and its release timestamp come from
     * here: slip 21 sent at 21000 ms gets timestamp 21000, which also goes into its encryption
     * key.
     */
    private Date sendTime;
    private SalaryCalTableDTO salaryCalTableDTO;

    public String getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(String currUserId) {
        this.currUserId = currUserId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getSalaryViewId() {
        return salaryViewId;
    }

    public void setSalaryViewId(Long salaryViewId) {
        this.salaryViewId = salaryViewId;
    }

    public Long getSalaryViewVId() {
        return salaryViewVId;
    }

    public void setSalaryViewVId(Long salaryViewVId) {
        this.salaryViewVId = salaryViewVId;
    }

    public String getEncryptLevel() {
        return encryptLevel;
    }

    public void setEncryptLevel(String encryptLevel) {
        this.encryptLevel = encryptLevel;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }

    public Date getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(Date invalidTime) {
        this.invalidTime = invalidTime;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public SalaryCalTableDTO getSalaryCalTableDTO() {
        return salaryCalTableDTO;
    }

    public void setSalaryCalTableDTO(SalaryCalTableDTO salaryCalTableDTO) {
        this.salaryCalTableDTO = salaryCalTableDTO;
    }
}
