/*
 * Produces an HTML report of one item's movements in one branch and returns the URL of the file it
 * writes. execute unpacks the item, the branch and an optional profit/loss flag from the function
 * arguments and passes them to getTransactionSummary. That method runs three capped queries
 * (sales, posted purchases, posted transfers out of the branch), turns each row into a Transaction
 * and sorts the merged list. It then renders either a stock-flow table with running counts or a
 * profit/loss table with running money totals. The HTML is written to a uniquely named file in the
 * tenant's temporary directory, and the returned string is the temporary-directory URL plus that
 * file name.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.function.helper.Transaction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.CurrencyUtilServer;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Holds no state apart from the shared static logger; every call builds its own list, buffer and
 * file.
 */
public class StockFlowReportFunction extends GazelleEntityFunction<String> {
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StockFlowReportFunction.class);
    /**
     * Row cap applied to each of the three queries separately, so a report holds at most 3 × 3500
     * = 10500 rows; reaching it on any one query switches the report to its truncated layout.
     */
    private static final int MAX_SIZE = 3500;

    /**
     * Expects the arguments in the order item, branch, then an optional boolean. Any failure while
     * reading them is rethrown as ValidationException before any query runs, for example too few
     * arguments, a wrong type, or a null third argument being unboxed.
     */
    @Override
    public String execute(Function<String> function, GazelleContext gazelleContext, Session session, String transactionTag)
            throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);

        TblItem tblItem = null;
        TblBranch tblBranch = null;
        boolean profitLoss = false;

        try {
            tblItem = (TblItem)function.getArguments().get(0);
            tblBranch = (TblBranch)function.getArguments().get(1);

            // Only a third argument can turn on profit/loss mode; with exactly two arguments the
            // stock-flow layout is built.
            if (function.getArguments().size() > 2)
                profitLoss = (boolean)function.getArguments().get(2);
        } catch (Exception e) {
            throw new ValidationException(e);
        }

        // The result is a URL to the written file, not the HTML itself.
        String result = getTransactionSummary(tblItem, tblBranch, profitLoss, gazelleContext, session);

        logger.exitMethod(methodName, result);

        return result;
    }

    /**
     * profitLoss chooses the layout and also flips the sign convention of every stored quantity.
     * Query, rendering and file-write failures inside the try are all wrapped as GazelleException,
     * and the URL is built only after the file has been written.
     */
    protected static String getTransactionSummary(TblItem tblItem, TblBranch tblBranch, boolean profitLoss, GazelleContext gazelleContext, Session session)
            throws GazelleException {
        String methodName = "getTransactionSummary";
        logger.enterMethod(methodName, tblItem, tblBranch, gazelleContext, session);

        // Set when any query returns MAX_SIZE rows, meaning older rows may have been cut off; it
        // then drops the running column and the final-total line, which would otherwise cover only
        // part of the history.
        boolean maxSize = false;
        String tenant = gazelleContext.getTenant();
        // The same generated name is used for both the file path and the returned URL, which keeps
        // the two matched.
        String fileName = FileUtil.generateUniqueFileName(tblItem.getBarcode(), "html");
        String filePath = SettingsManager.getInstance(tenant).getTemporaryDirectory() + "/" + fileName;

        try {
            int counter = 0;
            // Per-type quantity sums kept in stock terms whatever profitLoss is: sales and
            // transfers are negative, purchases positive. Their total feeds the final count line.
            int saleCount = 0;
            int purchaseCount = 0;
            int transferCount = 0;

            Query query;
            List<Transaction> transactions = new ArrayList<>();
            int itemId = tblItem.getItemId();
            int branchId = tblBranch.getBranchId();
            // The ids are ints appended straight into the HQL. Newest sales come first, so the row
            // cap keeps the most recent 3500 and drops older ones; sales have no posted filter.
            String queryStr = new StringBuilder("from TblSaleItem as saleItem inner join saleItem.tblItem as item ")
                    .append("inner join saleItem.tblSale as sale inner join sale.tblBranch as branch where item.id = ")
                    .append(itemId)
                    .append(" and branch.id = ")
                    .append(branchId)
                    .append(" order by sale.dateTime DESC")
                    .toString();

            query = session.createQuery(queryStr);
            query.setMaxResults(MAX_SIZE);

            // iterate yields one Object[] per joined row, and index 0 is the first entity in the
            // from clause, here the sale item.
            Iterator iterator = query.iterate();

            counter = 0;

            while (iterator.hasNext()) {
                counter++;

                Object[] obj = (Object[])iterator.next();
                TblSaleItem tblSaleItem = (TblSaleItem)obj[0];

                saleCount -= tblSaleItem.getQuantity();

                // Stock mode stores a sale as outflow and profit/loss mode stores it as a positive
                // amount, so a sale of 3 becomes -3 or 3. It is valued at the unit sell price.
                int quantity = (profitLoss) ? tblSaleItem.getQuantity() : 0 - tblSaleItem.getQuantity();

                Transaction transaction = new Transaction(tblSaleItem.getTblSale().getDateTime(),
                                                          GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "sale"),
                                                          tblSaleItem.getTblSale().getReceiptNo(),
                                                          quantity,
                                                          tblSaleItem.getUnitSell());

                transactions.add(transaction);
            }

            // Reaching exactly MAX_SIZE counts as truncated even when the table holds exactly that
            // many rows.
            if (counter >= MAX_SIZE)
                maxSize = true;

            // Only posted purchases are read, ordered newest first like the sales.
            queryStr = new StringBuilder("from TblPurchaseItem as purchaseItem inner join purchaseItem.tblItem as item ")
                    .append("inner join purchaseItem.tblPurchase as purchase inner join purchase.tblBranch as branch where item.id = ")
                    .append(itemId)
                    .append(" and branch.id = ")
                    .append(branchId)
                    .append(" and purchase.posted = true order by purchase.dateTime DESC")
                    .toString();

            query = session.createQuery(queryStr);
            query.setMaxResults(MAX_SIZE);

            iterator = query.iterate();

            counter = 0;

            while (iterator.hasNext()) {
                counter++;

                Object[] obj = (Object[])iterator.next();
                TblPurchaseItem tblPurchaseItem = (TblPurchaseItem)obj[0];

                purchaseCount += tblPurchaseItem.getQuantity();

                // Purchases take the opposite signs to sales: +q in stock mode (stock in) and -q
                // in profit/loss mode, so a purchase of 5 becomes 5 or -5, valued at unit cost.
                int quantity = (profitLoss) ? 0 - tblPurchaseItem.getQuantity() : tblPurchaseItem.getQuantity();
                // Profit/loss mode shows just the invoice number; stock mode appends the supplier
                // name.
                String description = (profitLoss) ? tblPurchaseItem.getTblPurchase().getInvoiceNo() :
                                                    tblPurchaseItem.getTblPurchase().getInvoiceNo()
                                                    + " - "
                                                    + tblPurchaseItem.getTblPurchase().getTblSupplier().getName();

                Transaction transaction = new Transaction(tblPurchaseItem.getTblPurchase().getDateTime(),
                                                          GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "purchase"),
                                                          description,
                                                          quantity,
                                                          tblPurchaseItem.getUnitCost());

                transactions.add(transaction);
            }

            if (counter >= MAX_SIZE)
                maxSize = true;

            // Transfers are matched on their source branch (tblBranchByBranchId), so only posted
            // transfers leaving this branch are read, and they count as outflow.
            queryStr = new StringBuilder("from TblTransferItem as transferItem inner join transferItem.tblItem as item ")
                    .append("inner join transferItem.tblTransfer as transfer inner join transfer.tblBranchByBranchId as branch where item.id = ")
                    .append(itemId)
                    .append(" and branch.id = ")
                    .append(branchId)
                    .append(" and transfer.posted = true order by transfer.dateTime DESC")
                    .toString();

            query = session.createQuery(queryStr);
            query.setMaxResults(MAX_SIZE);

            iterator = query.iterate();

            counter = 0;

            while (iterator.hasNext()) {
                counter++;

                Object[] obj = (Object[])iterator.next();
                TblTransferItem tblTransferItem = (TblTransferItem)obj[0];

                transferCount -= tblTransferItem.getQuantity();

                // Same signs as sales: -q in stock mode and +q in profit/loss mode, valued at
                // unitSell. In stock mode the description also names the destination branch.
                int quantity = (profitLoss) ? tblTransferItem.getQuantity() : 0 - tblTransferItem.getQuantity();
                String description = (profitLoss) ? tblTransferItem.getTblTransfer().getInvoiceNo() :
                                                    tblTransferItem.getTblTransfer().getInvoiceNo()
                                                    + " - "
                                                    + tblTransferItem.getTblTransfer().getTblBranchByDestinationBranchId().getName();

                Transaction transaction = new Transaction(tblTransferItem.getTblTransfer().getDateTime(),
                                                          GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "transfer"),
                                                          description,
                                                          quantity,
                                                          tblTransferItem.getUnitSell());

                transactions.add(transaction);
            }

            if (counter >= MAX_SIZE)
                maxSize = true;

            // Merges the three per-type lists into the single order defined by Transaction's own
            // comparison; the running totals below accumulate in that order.
            Collections.sort(transactions);

            /* Build the HTML */
            StringBuffer buffer = new StringBuffer();

            if (profitLoss) {
                buffer.append("<center><h2>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "profitLossReportFor"))
                        .append(escapeHtml(tblItem.getName()))
                        .append(" (")
                        .append(escapeHtml(tblBranch.getName()))
                        .append(")")
                        .append("</h2></center><hr />");

                buffer.append("<table>")
                        .append("<tr><td style='width:175px'><b>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "date"))
                        .append("</b></td><td style='width:130px'><b>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "type"))
                        .append("</b></td><td style='width:125'><b>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "information"))
                        .append("</b></td><td style='width:175px'><b>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "quantity"))
                        .append("</b></td><td style='width:175px'><b>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "total"));

                // Five fixed columns (date, type, information, quantity, total) become six with
                // the cumulative column, and the separator rows span whichever count results.
                int colSpan = 5;

                if (!maxSize) {
                    colSpan++;

                    buffer.append("</b></td><td style='width:175px'><b>")
                            .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "cumulative"));
                }

                buffer.append("</b></td></tr>");

                buffer.append("<tr><td colspan='")
                        .append(colSpan)
                        .append("'><hr /></td></tr>");

                BigDecimal cumulative = BigDecimal.ZERO;

                for (Transaction transaction : transactions) {
                    // The running total adds each transaction's total using the shared math
                    // context and is rounded to 2 decimals HALF_UP after every step, so rounding
                    // compounds. Assuming the context keeps these digits, 0.125 + 0.125 gives 0.13
                    // and then 0.26.
                    cumulative = cumulative.add(transaction.getTotal(), NumberUtil.getMathContext());
                    cumulative = cumulative.setScale(2, RoundingMode.HALF_UP);

                    // The date is converted from server time for the caller's context before
                    // formatting. The type text is appended unescaped while the description is
                    // escaped. The quantity cell shows 0 - quantity, undoing the profit/loss sign
                    // flip so it reads as stock movement: a stored sale of 3 shows -3. Money is
                    // formatted with the context's branch, which may differ from the reported
                    // branch.
                    buffer.append("<tr><td>")
                            .append(DateUtilServer.formatDateTimeFull(DateUtil.convertFromServerTime(transaction.date, gazelleContext)))
                            .append("</td><td>")
                            .append(transaction.type)
                            .append("</td><td>")
                            .append(escapeHtml(transaction.description))
                            .append("</td><td>")
                            .append(0 - transaction.quantity)
                            .append("</td><td>")
                            .append(CurrencyUtilServer.formatCurrency(transaction.getTotal(), gazelleContext.getTblBranch()));

                    if (!maxSize) {
                        buffer.append("</td><td>")
                                .append(CurrencyUtilServer.formatCurrency(cumulative, gazelleContext.getTblBranch()))
                                .append("</td></tr>");
                    } else {
                        buffer.append("</td></tr>");
                    }
                }

                buffer.append("<tr><td colspan='")
                        .append(colSpan)
                        .append("'><hr /></td></tr>");

                // The closing line repeats the last running value, with its label in the fourth
                // cell and the value in the fifth.
                if (!maxSize) {
                    buffer.append("<tr><td></td><td></td><td></td><td><b>")
                            .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "cumulative"))
                            .append(" :</b></td><td>")
                            .append(CurrencyUtilServer.formatCurrency(cumulative, gazelleContext.getTblBranch()))
                            .append("</td></tr>");
                }

                buffer.append("</table>");
            } else {
                buffer.append("<center><h2>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "stockFlowFor"))
                        .append(escapeHtml(tblItem.getName()))
                        .append(" (")
                        .append(escapeHtml(tblBranch.getName()))
                        .append(")")
                        .append("</h2></center><hr />");

                buffer.append("<table>")
                        .append("<tr><td style='width:175px'><b>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "date"))
                        .append("</b></td><td style='width:130px'><b>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "type"))
                        .append("</b></td><td style='width:300px'><b>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "information"))
                        .append("</b></td><td style='width:175px'><b>")
                        .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "quantity"));

                // Four fixed columns, plus the running count column when the report is not
                // truncated.
                int colSpan = 4;

                if (!maxSize) {
                    colSpan++;

                    buffer.append("</b></td><td style='width:175px'><b>")
                            .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "count"));
                }

                buffer.append("</b></td></tr>");

                buffer.append("<tr><td colspan='")
                        .append(colSpan)
                        .append("'><hr /></td></tr>");

                int count = 0;

                for (Transaction transaction : transactions) {
                    // Running stock level in sorted order. It starts at zero, so it reflects only
                    // the movements read, not any opening stock.
                    count += transaction.quantity;

                    buffer.append("<tr><td>")
                            .append(DateUtilServer.formatDateTimeFull(DateUtil.convertFromServerTime(transaction.date, gazelleContext)))
                            .append("</td><td>")
                            .append(transaction.type)
                            .append("</td><td>")
                            .append(escapeHtml(transaction.description))
                            .append("</td><td>")
                            .append(transaction.quantity);

                    if (!maxSize) {
                        buffer.append("</td><td>")
                                .append(count)
                                .append("</td></tr>");
                    } else {
                        buffer.append("</td></tr>");
                    }
                }

                buffer.append("<tr><td colspan='")
                        .append(colSpan)
                        .append("'><hr /></td></tr>");

                // The final count is the sum of the three per-type totals and equals the last
                // running count: purchases of 10, a sale of 3 and a transfer of 2 give 10 - 3 - 2
                // = 5.
                if (!maxSize) {
                    buffer.append("<tr><td></td><td></td><td></td><td><b>")
                            .append(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "finalCount"))
                            .append(" :</b></td><td>")
                            .append(saleCount + purchaseCount + transferCount)
                            .append("</td></tr>");
                }

                buffer.append("</table>");
            }

            // This commons-io overload writes with the platform default charset and replaces any
            // existing file at that path.
            FileUtils.writeStringToFile(new File(filePath), buffer.toString());
        } catch (Exception e) {
            throw new GazelleException(e);
        }

        // The URL mirrors the file path, with the temporary directory URL in place of its
        // file-system location.
        String result = SettingsManager.getInstance(tenant).getTemporaryDirectoryURL() + "/" + fileName;

        logger.exitMethod(methodName, result);

        return result;
    }

    /**
     * Replaces the five HTML-special characters, so A<B & 'C' becomes A&lt;B &amp; &#39;C&#39;.
     * String.valueOf turns null into the text "null", so a missing name prints as "null" instead
     * of failing.
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());

        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }

        return sb.toString();
    }
}
