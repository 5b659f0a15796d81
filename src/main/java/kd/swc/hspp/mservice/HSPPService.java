/*
 * Writes payroll slips into three linked entities and deletes them again. releaseSalary and
 * repeatReleaseSalary turn each input row into a calendar record, a detail record and a status
 * record, all tied to one generated calendar id. The status stores that id directly, but the
 * detail stores only a key hashed from the id, the person id and the release timestamp.
 * clearSalaryByIds depends on this: it rebuilds the same key from stored calendar fields to find
 * detail rows, so getEncryKey and the stored releasetimestamp must stay in step with the release
 * code. clearSalaryByFieldParam instead empties all four backing tables, and results are reported
 * as the strings success or fail.
 */
package kd.swc.hspp.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.TransferUtil;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.dto.salary.RepeatSalarySlipDTO;
import kd.swc.hsbp.common.dto.salary.SalaryCalTableDTO;
import kd.swc.hsbp.common.dto.salary.SalarySlipDTO;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hspp.mservice.api.IHSPPService;

public class HSPPService implements IHSPPService {
    private static final Log logger = LogFactory.getLog(HSPPService.class);
    /**
     * Status strings returned by the public methods; on failure the cause is not passed back, only
     * FAIL.
     */
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";

    @Override
    public String releaseSalary(SalarySlipDTO salarySlipDTO) {
        // Read once for the whole batch, so every row in this call is recorded as created and
        // modified by the same user.
        String currUserId = salarySlipDTO.getCurrUserId();
        // One Date and its millisecond value serve the whole batch, so all calendar rows share one
        // releasetime and releasetimestamp, and each detail key is built from that same timestamp.
        Date currentDate = new Date();
        long releaseTimeStamp = currentDate.getTime();
        // 打开工资发放表
        SWCDataServiceHelper salaryCalendarHelper = new SWCDataServiceHelper("hspp_salarycalendar");
        // 打开工资条详情表
        SWCDataServiceHelper salaryDetailHelper = new SWCDataServiceHelper("hspp_salaryslipdetail");
        // 打开工资状态表
        SWCDataServiceHelper salarySlipStatusHelper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        // The caller's list is overwritten in place, each entry set to null once used, so it must
        // support set. An unmodifiable list throws on the first row and the method returns fail;
        // on success the caller is left holding a list of nulls.
        List<SalaryCalTableDTO> salaryCalTableDTOList = salarySlipDTO.getSalaryCalTableDTOList();
        // The arrays are sized to the input so index i in each holds the three records for row i;
        // an empty list skips the loop and the saves get empty arrays.
        int dataSize = salaryCalTableDTOList.size();
        DynamicObject[] salarycalendarArrays = new DynamicObject[dataSize];
        DynamicObject[] salaryslipdetailArrays = new DynamicObject[dataSize];
        DynamicObject[] salaryslipstatusArrays = new DynamicObject[dataSize];
        // Opened before the loop, so id generation and record building sit inside the try and any
        // failure there also takes the fail path.
        TXHandle txHandle = TX.requiresNew();
        try {
            for (int i = 0; i < dataSize; i++) {
                // A fresh calendar id is drawn per row and used three times: as the calendar
                // record's id, as the status record's salarycalendar link, and inside the detail
                // record's key.
                SalaryCalTableDTO salaryCalTableDTO = salaryCalTableDTOList.get(i);
                // 获取工资条id
                long calendarPrimaryKey = getEntityPrimaryKey("hspp_salarycalendar");
                // 保存工资发放表
                DynamicObject calendarObject = setCalendarObject(salaryCalendarHelper, currUserId, currentDate, releaseTimeStamp,
                        calendarPrimaryKey, salarySlipDTO, salaryCalTableDTO);
                salarycalendarArrays[i] = calendarObject;
                // 保存工资条详情表
                DynamicObject detailObject = setDetailObject(salaryDetailHelper, currUserId, currentDate, salarySlipDTO.getEncryptType(),
                        calendarPrimaryKey, releaseTimeStamp, salaryCalTableDTO);
                salaryslipdetailArrays[i] = detailObject;
                // 保存工资状态表
                DynamicObject slipStatusObject = setStatusObject(salarySlipStatusHelper, currUserId, currentDate, calendarPrimaryKey,
                        salarySlipDTO, salaryCalTableDTO);
                salaryslipstatusArrays[i] = slipStatusObject;
                // 防止内存溢出
                salaryCalTableDTOList.set(i, null);
            }
            // Nothing is saved until every row is built. The three saves run in one new transaction,
            // and any exception rolls them back and returns "fail" with only a fixed message logged.
            salaryCalendarHelper.save(salarycalendarArrays);
            salaryDetailHelper.save(salaryslipdetailArrays);
            salarySlipStatusHelper.save(salaryslipstatusArrays);
            return SUCCESS;
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error("resolve salary error");
            return FAIL;
        } finally {
            txHandle.close();
        }
    }

    /**
     * Same three-record write as releaseSalary, but each input row carries its own user, send time
     * and encryption settings. The send time, not the current time, becomes the calendar's release
     * time and feeds the detail key, while createtime is still the moment of this call. Saves and
     * the in-place nulling of the caller's list work as in releaseSalary.
     */
    @Override
    public String repeatReleaseSalary(List<RepeatSalarySlipDTO> mainSalarySlipDTOList) {
        Date currentDate = new Date();
        // 打开工资发放表
        SWCDataServiceHelper salaryCalendarHelper = new SWCDataServiceHelper("hspp_salarycalendar");
        // 打开工资条详情表
        SWCDataServiceHelper salaryDetailHelper = new SWCDataServiceHelper("hspp_salaryslipdetail");
        // 打开工资状态表
        SWCDataServiceHelper salarySlipStatusHelper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        int dataSize = mainSalarySlipDTOList.size();
        DynamicObject[] salarycalendarArrays = new DynamicObject[dataSize];
        DynamicObject[] salaryslipdetailArrays = new DynamicObject[dataSize];
        DynamicObject[] salaryslipstatusArrays = new DynamicObject[dataSize];
        TXHandle txHandle = TX.requiresNew();
        try {
            for (int i = 0; i < dataSize; i++) {
                RepeatSalarySlipDTO salarySlipDTO = mainSalarySlipDTOList.get(i);
                String currUserId = salarySlipDTO.getCurrUserId();
                // Taken from the send time so the detail key matches the releasetimestamp that
                // setCalendarObjectByRepeat stores; clearSalaryByIds later rebuilds the key from
                // that stored value. A null send time throws here and the call returns fail.
                long releaseTimeStamp = salarySlipDTO.getSendTime().getTime();
                SalaryCalTableDTO salaryCalTableDTO = salarySlipDTO.getSalaryCalTableDTO();
                // 获取工资条id
                long calendarPrimaryKey = getEntityPrimaryKey("hspp_salarycalendar");
                // 保存工资发放表
                DynamicObject calendarObject = setCalendarObjectByRepeat(salaryCalendarHelper, currUserId, currentDate, calendarPrimaryKey,
                        salarySlipDTO, salaryCalTableDTO);
                salarycalendarArrays[i] = calendarObject;
                // 保存工资条详情表
                DynamicObject detailObject = setDetailObject(salaryDetailHelper, currUserId, currentDate, salarySlipDTO.getEncryptType(),
                        calendarPrimaryKey, releaseTimeStamp, salaryCalTableDTO);
                salaryslipdetailArrays[i] = detailObject;
                // 保存工资状态表
                DynamicObject slipStatusObject = setStatusObjectByRepeat(salarySlipStatusHelper, currUserId, currentDate, calendarPrimaryKey,
                        salarySlipDTO, salaryCalTableDTO);
                salaryslipstatusArrays[i] = slipStatusObject;
                // 防止内存溢出
                mainSalarySlipDTOList.set(i, null);
            }
            salaryCalendarHelper.save(salarycalendarArrays);
            salaryDetailHelper.save(salaryslipdetailArrays);
            salarySlipStatusHelper.save(salaryslipstatusArrays);
            return SUCCESS;
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error("resolve salary error");
            return FAIL;
        } finally {
            txHandle.close();
        }
    }

    /**
     * Builds the unsaved status record for one slip: it links the slip id to the calendar id and
     * copies the batch-wide encryption level, type and invalid time, with the view, confirm and
     * recycle flags all starting as the string 0. The encrypttype stored here is what
     * clearSalaryByIds later reads to decide whether a detail key can be rebuilt.
     */
    private DynamicObject setStatusObject(SWCDataServiceHelper salarySlipStatusHelper, String currUserId, Date currentDate,
                                          long calendarPrimaryKey, SalarySlipDTO salarySlipDTO,
                                          SalaryCalTableDTO salaryCalTableDTO) {
        DynamicObject slipStatusObject = salarySlipStatusHelper.generateEmptyDynamicObject();
        slipStatusObject.set("slip", salaryCalTableDTO.getSlipId());
        slipStatusObject.set("salarycalendar", calendarPrimaryKey);
        slipStatusObject.set("encryptlevel", salarySlipDTO.getEncryptLevel());
        slipStatusObject.set("encrypttype", salarySlipDTO.getEncryptType());
        slipStatusObject.set("invalidtime", salarySlipDTO.getInvalidTime());
        slipStatusObject.set("isview", "0");
        slipStatusObject.set("isconfirm", "0");
        slipStatusObject.set("isrecycle", "0");
        slipStatusObject.set("creator", currUserId);
        slipStatusObject.set("modifier", currUserId);
        slipStatusObject.set("createtime", currentDate);
        return slipStatusObject;
    }

    /**
     * Same field mapping as setStatusObject, reading encryption settings and invalid time from a
     * per-row RepeatSalarySlipDTO instead of one batch DTO; a change to either mapping should be
     * mirrored in the other.
     */
    private DynamicObject setStatusObjectByRepeat(SWCDataServiceHelper salarySlipStatusHelper, String currUserId, Date currentDate,
                                                  long calendarPrimaryKey, RepeatSalarySlipDTO salarySlipDTO,
                                                  SalaryCalTableDTO salaryCalTableDTO) {
        DynamicObject slipStatusObject = salarySlipStatusHelper.generateEmptyDynamicObject();
        slipStatusObject.set("slip", salaryCalTableDTO.getSlipId());
        slipStatusObject.set("salarycalendar", calendarPrimaryKey);
        slipStatusObject.set("encryptlevel", salarySlipDTO.getEncryptLevel());
        slipStatusObject.set("encrypttype", salarySlipDTO.getEncryptType());
        slipStatusObject.set("invalidtime", salarySlipDTO.getInvalidTime());
        slipStatusObject.set("isview", "0");
        slipStatusObject.set("isconfirm", "0");
        slipStatusObject.set("isrecycle", "0");
        slipStatusObject.set("creator", currUserId);
        slipStatusObject.set("modifier", currUserId);
        slipStatusObject.set("createtime", currentDate);
        return slipStatusObject;
    }

    /**
     * Builds the detail record, which holds the slip payload from getStructureSalary and a key
     * instead of a direct calendar link. The key comes from getEncryKey over calendar id, person
     * id and release timestamp, so those must be the exact values stored on the calendar row; an
     * encryptType of 0 gives an empty key.
     */
    private DynamicObject setDetailObject(SWCDataServiceHelper salaryDetailHelper, String currUserId, Date currentDate, String encryptType, long calendarPrimaryKey, long releaseTimeStamp, SalaryCalTableDTO salaryCalTableDTO) {
        DynamicObject detailObject = salaryDetailHelper.generateEmptyDynamicObject();
        String encrykey = getEncryKey(encryptType, calendarPrimaryKey,
                salaryCalTableDTO.getPersonId(), releaseTimeStamp);
        detailObject.set("encrykey", encrykey);
        detailObject.set("salaryslipdata", salaryCalTableDTO.getStructureSalary());
        detailObject.set("creator", currUserId);
        detailObject.set("modifier", currUserId);
        detailObject.set("createtime", currentDate);
        return detailObject;
    }

    /**
     * Fills a new calendar record from two sources: caption, remark and salary view come from the
     * batch DTO, while person, salary file, payroll period, calculation count and pay subject come
     * from the row. The id is set explicitly to the pre-generated key so it matches the value
     * already used for the status link and the detail key.
     */
    private DynamicObject setCalendarObject(SWCDataServiceHelper salaryCalendarHelper, String currUserId, Date currentDate, long releaseTimeStamp, long calendarPrimaryKey, SalarySlipDTO salarySlipDTO, SalaryCalTableDTO salaryCalTableDTO) {
        DynamicObject calendarObject = salaryCalendarHelper.generateEmptyDynamicObject();
        // 以下属性取自工资条发放参数
        calendarObject.set("caption", salarySlipDTO.getCaption());
        calendarObject.set("remark", salarySlipDTO.getRemark());
        calendarObject.set("salaryview", salarySlipDTO.getSalaryViewId());
        calendarObject.set("salaryviewv", salarySlipDTO.getSalaryViewVId());
        // 以下属性由计算表得到
        calendarObject.set("id", calendarPrimaryKey);
        calendarObject.set("person", salaryCalTableDTO.getPersonId());
        calendarObject.set("salaryfile", salaryCalTableDTO.getSalaryFileId());
        calendarObject.set("salaryfilev", salaryCalTableDTO.getSalaryFileVId());
        calendarObject.set("payrolldate", salaryCalTableDTO.getPayRollDate());
        calendarObject.set("calcount", salaryCalTableDTO.getCalCount());
        calendarObject.set("startdate", salaryCalTableDTO.getStartDate());
        calendarObject.set("enddate", salaryCalTableDTO.getEndDate());
        calendarObject.set("paysubject", salaryCalTableDTO.getPaySubjectId());
        calendarObject.set("paysubjectv", salaryCalTableDTO.getPaySubjectVId());
        // 由系统生成的属性
        calendarObject.set("releasetime", currentDate);
        calendarObject.set("releasetimestamp", releaseTimeStamp);
        calendarObject.set("creator", currUserId);
        calendarObject.set("createtime", currentDate);
        calendarObject.set("modifier", currUserId);
        return calendarObject;
    }

    /**
     * Same mapping as setCalendarObject except that release time comes from the row's send time,
     * and releasetimestamp is its millisecond value, matching the timestamp the caller passed into
     * the detail key.
     */
    private DynamicObject setCalendarObjectByRepeat(SWCDataServiceHelper salaryCalendarHelper, String currUserId, Date currentDate,
                                                    long calendarPrimaryKey, RepeatSalarySlipDTO salarySlipDTO,
                                                    SalaryCalTableDTO salaryCalTableDTO) {
        DynamicObject calendarObject = salaryCalendarHelper.generateEmptyDynamicObject();
        // 以下属性取自工资条发放参数
        calendarObject.set("caption", salarySlipDTO.getCaption());
        calendarObject.set("remark", salarySlipDTO.getRemark());
        calendarObject.set("salaryview", salarySlipDTO.getSalaryViewId());
        calendarObject.set("salaryviewv", salarySlipDTO.getSalaryViewVId());
        // 以下属性由计算表得到
        calendarObject.set("id", calendarPrimaryKey);
        calendarObject.set("person", salaryCalTableDTO.getPersonId());
        calendarObject.set("salaryfile", salaryCalTableDTO.getSalaryFileId());
        calendarObject.set("salaryfilev", salaryCalTableDTO.getSalaryFileVId());
        calendarObject.set("payrolldate", salaryCalTableDTO.getPayRollDate());
        calendarObject.set("calcount", salaryCalTableDTO.getCalCount());
        calendarObject.set("startdate", salaryCalTableDTO.getStartDate());
        calendarObject.set("enddate", salaryCalTableDTO.getEndDate());
        calendarObject.set("paysubject", salaryCalTableDTO.getPaySubjectId());
        calendarObject.set("paysubjectv", salaryCalTableDTO.getPaySubjectVId());
        // 由系统生成的属性
        calendarObject.set("releasetime", salarySlipDTO.getSendTime());
        calendarObject.set("releasetimestamp", salarySlipDTO.getSendTime().getTime());
        calendarObject.set("creator", currUserId);
        calendarObject.set("createtime", currentDate);
        calendarObject.set("modifier", currUserId);
        return calendarObject;
    }

    /**
     * Joins the three numbers as decimal text with no separator, so calendarId 12, personId 345
     * and timestamp 6789 give 123456789, then returns the sha1 of that text followed by the sha1
     * of that first hash. An encryptType of 0 skips hashing and returns an empty string; a null
     * encryptType throws inside the try, is logged, and also yields an empty string. If the second
     * hash throws, the first hash alone is returned.
     */
    private static String getEncryKey(String encryptType, long calendarId, long personId, long releasetimestamp) {
        String result = "";
        StringBuilder sb = new StringBuilder();
        sb.append(calendarId);
        sb.append(personId);
        sb.append(releasetimestamp);
        try {
            if (!encryptType.equals("0")) {
                result = TransferUtil.sha1(sb.toString());
                // 在首次SHA1结果后拼接其自身的SHA1值
                result = result + TransferUtil.sha1(result);
            }
        } catch (Exception e) {
            logger.error("encrypt error");
        }
        return result;
    }

    /**
     * Asks the ORM for a new long id for the named entity before any record exists, so one id can
     * be shared by the three records of a row.
     */
    private long getEntityPrimaryKey(String entityName) {
        return ORM.create().genLongId(entityName);
    }

    /**
     * 删除所有工资条数据
     */
    @Override
    public String clearSalaryByFieldParam() {
        // No filter applies: every row of the four tables is removed, status and detail first,
        // then the calendar table and its _L table.
        List<String> tableList = Arrays.asList("T_HSPP_SALARYSLIPSTATUS", "T_HSPP_SALARYSLIPDETAIL", "T_HSPP_SALARYCALENDAR",
                "T_HSPP_SALARYCALENDAR_L");
        TXHandle txHandle = TX.requiresNew();
        try {
            for (String tableName : tableList) {
                // The table name is spliced into the statement text by replacing the question mark
                // rather than bound as a parameter, which is why the argument array is empty; only
                // the fixed names above reach it.
                String ksql = "truncate table ?;";
                ksql = ksql.replace("?", tableName);
                SWCDbUtil.execute(SWCConstants.HSPP_ROUETE, ksql, new Object[0]);
            }
        } catch (Exception e) {
            txHandle.markRollback();
            // A failure on any table stops the loop, so tables later in the list are not reached.
            return FAIL;
        } finally {
            txHandle.close();
        }
        return SUCCESS;
    }

    /**
     * 根据参数删除工资条
     */
    @Override
    public String clearSalaryByIds(List<Long> salarySlipIds) {
        SWCDataServiceHelper salarySlipStatusHelper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        SWCDataServiceHelper salarySlipDetailHelper = new SWCDataServiceHelper("hspp_salaryslipdetail");
        SWCDataServiceHelper salaryCalendarHelper = new SWCDataServiceHelper("hspp_salarycalendar");

        // Deletion runs in three steps: read status rows for the given slip ids to learn each
        // calendar id and encrypt type, read those calendars to rebuild each detail key, then
        // delete detail, calendar and status rows. The reads happen before the transaction opens
        // and outside any try, so a query failure throws to the caller instead of returning fail.
        int length = salarySlipIds.size();
        List<String> salaryCalendarList = new ArrayList<>(length);
        Map<Long, String> encryptMap = new HashMap<>(length);
        // 查询工资条状态
        QFilter statusFilter = new QFilter("slip", "in", salarySlipIds);
        DynamicObject[] salarySlipStatusArray = salarySlipStatusHelper
                .query("slip,salarycalendar.id,encrypttype", new QFilter[]{statusFilter});
        for (DynamicObject salarySlipStatus : salarySlipStatusArray) {
            Long salaryCalendar = salarySlipStatus.getLong("salarycalendar.id");
            String encryptType = salarySlipStatus.getString("encrypttype");
            salaryCalendarList.add(String.valueOf(salaryCalendar));
            // Keyed by calendar id so the next loop can look up the encrypt type per calendar; if
            // two status rows point at one calendar, the later one's type wins.
            encryptMap.put(salaryCalendar, encryptType);
        }
        // 2.查询工资条
        List<String> encryKeyList = new ArrayList<>(length);
        // Built once and reused by the calendar delete below, so the calendars deleted are exactly
        // those read here.
        QFilter calendarFilter = new QFilter("id", "in", salaryCalendarList);
        DynamicObject[] salaryCalendarArray = salaryCalendarHelper
                .query("id,person.id,releasetimestamp", new QFilter[]{calendarFilter});
        for (DynamicObject salaryCalendar : salaryCalendarArray) {
            Long id = salaryCalendar.getLong("id");
            Long personId = salaryCalendar.getLong("person.id");
            // Read back from the calendar row: this is the value the key was first built from, so
            // recomputing with it reproduces the stored encrykey.
            Long releasetimestamp = salaryCalendar.getLong("releasetimestamp");
            String encryptType = encryptMap.get(id);
            // Calendar rows with no matching status, or an empty encrypt type or key, add no key.
            // Their detail rows are not matched by this delete; an empty key would match every
            // unencrypted slip's detail.
            if (StringUtils.isNotEmpty(encryptType)) {
                String encryKey = getEncryKey(encryptType, id, personId, releasetimestamp);
                if (StringUtils.isNotEmpty(encryKey)) {
                    encryKeyList.add(encryKey);
                }
            }
        }
        // 3.删除
        TXHandle txHandle = TX.requiresNew();
        // Detail rows go first, matched by the rebuilt keys; calendar and status rows follow
        // through the filters built during the reads. Any failure rolls back all three deletes and
        // returns fail.
        try {
            QFilter detailDelete = new QFilter("encrykey", "in", encryKeyList);
            salarySlipDetailHelper.deleteByFilter(new QFilter[]{detailDelete});
            salaryCalendarHelper.deleteByFilter(new QFilter[]{calendarFilter});
            salarySlipStatusHelper.deleteByFilter(new QFilter[]{statusFilter});
        } catch (Exception e) {
            txHandle.markRollback();
            return FAIL;
        } finally {
            txHandle.close();
        }
        return SUCCESS;
    }
}
