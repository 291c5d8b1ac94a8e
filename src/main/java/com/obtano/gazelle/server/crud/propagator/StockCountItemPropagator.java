/*
 * Fills in the system stock quantity of a stock count line so it can be set beside the counted
 * quantity. A line refers to an item, whose stock in the count's branch is read, or to a brand,
 * whose figure is the sum of stock over every item of every supplier link of that brand. On create
 * the figure is set whenever an item or brand is present, and the line is saved through
 * CRUDHelper.safeUpdate. On update it is refreshed only when the counted quantity changed, and the
 * line is then merged into the session. Delete only logs.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;

import org.hibernate.Session;

public class StockCountItemPropagator implements CRUDPropagator<TblStockCountItem> {
    
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StockCountItemPropagator.class);

    @Override
    public TblStockCountItem propagateCreate(TblStockCountItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        
        if(entity.getTblItem() != null) {
            // Evicting the attached item before session.load makes Hibernate return an instance
            // bound to the stored row, rather than the object carried in by the line.
            session.evict(entity.getTblItem());
            TblItem tblItem = (TblItem) session.load(TblItem.class, entity.getTblItem().getItemId());
            TblStock tblStock = ItemUtil.getStock(tblItem, entity.getTblStockCount().getTblBranch());
            // An item with no stock record for the count's branch cannot be counted, so the whole
            // create fails with a localised nonStockItem message followed by the barcode.
            if(tblStock == null) {
                throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "nonStockItem") + tblItem.getBarcode());
            }
            
            int actual = tblStock.getQuantity();
            
            entity.setStockQuantity(actual);
            CRUDHelper.safeUpdate(entity, gazelleContext, session, transactionTag, false, false);
        }
        
        // If a line carries both an item and a brand, this block runs second and its total
        // overwrites the item quantity set above, and the line is saved a second time.
        if(entity.getTblBrand() != null) {
            session.evict(entity.getTblBrand());
            TblBrand tblBrand = (TblBrand) session.load(TblBrand.class, entity.getTblBrand().getBrandId());
            int actual = 0;
            // Example: a brand with two supplier links whose items hold 5, 3 and no stock in the
            // branch gives 5 + 3 = 8. The stockless item is only logged at debug level, unlike the
            // single item case, which throws.
            for(TblBrandTblSupplier tblBrandTblSupplier : tblBrand.getTblBrandTblSuppliers()) {
                for(TblItem tblItem : tblBrandTblSupplier.getTblItems()) {
                    TblStock tblStock = ItemUtil.getStock(tblItem, entity.getTblStockCount().getTblBranch());
                    if(tblStock == null) {
                        logger.debug(methodName, "Non stock item : " + tblItem.getBarcode() + ", ignoring");
                        continue;
                    }
                    
                    actual += tblStock.getQuantity();
                }
            }
            
            entity.setStockQuantity(actual);
            CRUDHelper.safeUpdate(entity, gazelleContext, session, transactionTag, false, false);
        }
        
        logger.exitMethod(methodName, null);
        return null;
    }

    @Override
    public TblStockCountItem propagateUpdate(TblStockCountItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        
        // The incoming count is read before eviction, because after evict the same id loads the
        // stored row into oldEntity.
        int newQty = entity.getCountQuantity();
        
        session.evict(entity);
        TblStockCountItem oldEntity = (TblStockCountItem) session.load(TblStockCountItem.class, entity.getStockCountItemId());
        int oldQty = oldEntity.getCountQuantity();
        
        // Example: with a stored count of 10 and an incoming count of 12, the stock quantity is
        // refreshed from current stock. With an incoming count of 10, the line keeps whatever
        // stock quantity it carries.
        if(newQty != oldQty) {
        
            if(entity.getTblItem() != null) {
                // The item and brand ids are taken from the incoming entity, not from the stored
                // row.
                session.evict(entity.getTblItem());
                TblItem tblItem = (TblItem) session.load(TblItem.class, entity.getTblItem().getItemId());
                TblStock tblStock = ItemUtil.getStock(tblItem, entity.getTblStockCount().getTblBranch());
                if(tblStock == null) {
                    throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "nonStockItem") + tblItem.getBarcode());
                }
                
                int actual = tblStock.getQuantity();
                
                entity.setStockQuantity(actual);
            }
            
            if(entity.getTblBrand() != null) {
                session.evict(entity.getTblBrand());
                TblBrand tblBrand = (TblBrand) session.load(TblBrand.class, entity.getTblBrand().getBrandId());
                int actual = 0;
                for(TblBrandTblSupplier tblBrandTblSupplier : tblBrand.getTblBrandTblSuppliers()) {
                    for(TblItem tblItem : tblBrandTblSupplier.getTblItems()) {
                        TblStock tblStock = ItemUtil.getStock(tblItem, entity.getTblStockCount().getTblBranch());
                        if(tblStock == null) {
                            logger.debug(methodName, "Non stock item : " + tblItem.getBarcode() + ", ignoring");
                            continue;
                        }
                        
                        actual += tblStock.getQuantity();
                    }
                }
                
                entity.setStockQuantity(actual);
            }
        }
        
        // Unlike create, no safeUpdate call is made here. merge copies the incoming state onto the
        // session's instance for this id, and that managed instance is what the method returns.
        TblStockCountItem result = (TblStockCountItem) session.merge(entity);
        
        logger.exitMethod(methodName, result);
        return result;
    }

    @Override
    public TblStockCountItem propagateDelete(TblStockCountItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "propagateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        logger.exitMethod(methodName, null);
        return null;
    }
}
