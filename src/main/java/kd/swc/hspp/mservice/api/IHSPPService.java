package kd.swc.hspp.mservice.api;

import java.util.List;

import kd.swc.hsbp.common.dto.salary.RepeatSalarySlipDTO;
import kd.swc.hsbp.common.dto.salary.SalarySlipDTO;

/**
 * The salary-slip service as the platform calls it. Each call returns "success" or "fail".
 */
public interface IHSPPService {
    String releaseSalary(SalarySlipDTO salarySlipDTO);

    String repeatReleaseSalary(List<RepeatSalarySlipDTO> mainSalarySlipDTOList);

    String clearSalaryByFieldParam();

    String clearSalaryByIds(List<Long> salarySlipIds);
}
