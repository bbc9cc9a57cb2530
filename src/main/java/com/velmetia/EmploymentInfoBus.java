package com.velmetia;

import com.mirito.wtkt.bean.EmploymentInfo;

/**
 * Carries the changed employment record to the trusteeship screen.
 */
public class EmploymentInfoBus {

    private EmploymentInfo employmentInfo;

    public EmploymentInfoBus(EmploymentInfo employmentInfo) {
        this.employmentInfo = employmentInfo;
    }

    public EmploymentInfo getEmploymentInfo() {
        return employmentInfo;
    }
}
