package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the applications which should be presented to the cardholder for application selection.
 */
public class ECLEmvApplicationSelectionRequirement
{
    private final List<ECLEmvApplication> applications = new ArrayList<>();

    public ECLEmvApplicationSelectionRequirement(List<ECLEmvApplication> applications)
    {
        // A null list gives an empty requirement. The caller's list is copied, so later changes to
        // it are not seen here.
        if (applications != null)
        {
            this.applications.addAll(applications);
        }
    }

    public List<ECLEmvApplication> getApplications()
    {
        return applications;
    }
}
