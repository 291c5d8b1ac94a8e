/*
 * Detaches a staff member from its groups when the staff is deleted, while create and update only
 * log entry and exit. propagateDelete walks the staff's group set and removes the staff from each
 * group's own staff collection. It then saves that group through CRUDHelper.safeUpdate, using the
 * caller's session and transaction tag. Every method returns null.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.LazyInitializationException;
import org.hibernate.Session;

public class StaffPropagator implements CRUDPropagator<TblStaff> {
    
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StaffPropagator.class);

    @Override
    public TblStaff propagateCreate(TblStaff entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        logger.exitMethod(methodName, null);
        return null;
    }

    @Override
    public TblStaff propagateUpdate(TblStaff entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        logger.exitMethod(methodName, null);
        return null;
    }

    @Override
    public TblStaff propagateDelete(TblStaff entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        
        // A null group set means there is nothing to detach, and an empty one is skipped by the
        // isEmpty check below.
        if(entity.getTblStaffGroups() != null) {
            // If the lazily loaded group collection cannot be initialised, Hibernate throws
            // LazyInitializationException, and the delete carries on without detaching any group.
            try {
                if(!entity.getTblStaffGroups().isEmpty()) {
                    // Every group the staff belongs to is detached.
                    for(TblStaffGroup staffGroup : entity.getTblStaffGroups()) {
                    
                        // The staff is removed from the group side so that the saved group no
                        // longer lists it, and each group is saved once, inside the loop.
                        staffGroup.getTblStaffs().remove(entity);
                        CRUDHelper.safeUpdate(staffGroup, gazelleContext, session, transactionTag, true, true);
                    }
                }
            } catch(LazyInitializationException e) {
                // Do nothing
            }
        }
        
        logger.exitMethod(methodName, null);
        return null;
    }
}
