package com.obtano.gazelle.server.report.jasperreport;

import com.obtano.gazelle.shared.util.DateUtil;

import java.util.Date;

import net.sf.jasperreports.engine.JRAbstractChartCustomizer;
import net.sf.jasperreports.engine.JRChart;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * This chart customizer is used to set the tick unit to month, for time series
 * charts that do a monthly breakdown.
 */
public class MonthTimeSeriesChartCustomizer extends JRAbstractChartCustomizer {

    /**
     * (non-Javadoc)
     * 
     * @see net.sf.jasperreports.engine.JRChartCustomizer#customize(org.jfree.chart.JFreeChart,
     *      net.sf.jasperreports.engine.JRChart)
     */
    public void customize(JFreeChart chart, JRChart jrChart) {
        // Stays 0 when TIMEOFFSET is missing or not an integer, so the report dates are used
        // without a shift.
        int timeOffset = 0;

        Plot plot = chart.getPlot();
        if (plot != null && plot instanceof XYPlot) {
            // The true flag looks these names up among the report parameters, so they must match
            // the names in the report.
            Date startDate = (Date) getParameterValue("input_REPORT_startDateTime", true);
            Date endDate = (Date) getParameterValue("input_REPORT_endDateTime", true);
            String timeOffsetStr = (String) getParameterValue("TIMEOFFSET", true);

            if (timeOffsetStr != null) {
                try {
                    timeOffset = Integer.parseInt(timeOffsetStr);
                } catch (Exception e) {
                }
            }

            XYPlot xyPlot = (XYPlot) plot;

            ValueAxis domainAxis = xyPlot.getDomainAxis();
            if (domainAxis instanceof DateAxis) {
                DateAxis dateAxis = (DateAxis) domainAxis;
                // One tick per month; daily data between ticks is not padded except on the first
                // of each month.
                dateAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MONTH, 1));
            }

            // Every TimeSeriesCollection dataset gets padded; datasets of other types are left as
            // they are.
            for (int i = 0; i < xyPlot.getDatasetCount(); i++) {
                Object genericDataSet = xyPlot.getDataset(i);

                if (genericDataSet == xyPlot) {
                    continue;
                }
                if (genericDataSet instanceof TimeSeriesCollection) {
                    TimeSeriesCollection tsc = (TimeSeriesCollection) genericDataSet;

                    for (Object genericTimeSeries : tsc.getSeries()) {

                        if (genericTimeSeries != null && genericTimeSeries instanceof TimeSeries) {

                            TimeSeries timeSeries = (TimeSeries) genericTimeSeries;

                            // For each time series, add in missing periods with
                            // 0 as the value to
                            // even out the data points on the chart
                            fillInMissingPeriods(timeSeries, startDate, endDate, timeOffset, timeSeries
                                    .getTimePeriodClass());

                        }
                    }
                }
            }
        }
    }

    /**
     * This method is used to go through a time series, and fill in all missing
     * periods in between the start & end dates. This is only done for month and
     * day periods
     * 
     * @param timeSeries
     *            - the timeSeries to fill in data for days/months that do not
     *            have data. This is used for time series' based on months or
     *            days only.
     * @param rawStartDate
     *            - the start date of the data, database times
     * @param rawEndDate
     *            - the end date of the data, database times
     * @param timeOffSet
     *            - the offset for the times, if the database times (start &
     *            end) are in a different time zone than the users
     * @param period
     *            - the type of period that filling in missing dates
     */
    @SuppressWarnings("deprecation")
    private void fillInMissingPeriods(TimeSeries timeSeries, Date rawStartDate, Date rawEndDate, int timeOffSet,
            Class<?> period) {
        // Need to convert to user time based on the time offSet in the report
        Date startDate = DateUtil.getHourAfter(rawStartDate, timeOffSet);
        // Both bounds move by the same timeOffSet hours, so the padded range matches the user's
        // time rather than the database time.
        Date endDate = DateUtil.getHourAfter(rawEndDate, timeOffSet);

        Date dateIndex = startDate;
        // The end is exclusive, and nothing is added when the shifted start is not before the end.
        // For a daily series the loop still steps one day at a time across the whole range.
        while (dateIndex.before(endDate)) {
            if (Day.class.equals(period)) {
                dateIndex = DateUtil.startOfDay(dateIndex);
                // Add missing days to timeSeries, but only the first day of the
                // month because we are working with a month period
                if (timeSeries.getDataItem(new Day(dateIndex)) == null && DateUtil.isStartOfMonth(dateIndex)) {
                    timeSeries.add(new Day(dateIndex), 0);
                }

                dateIndex = DateUtil.getDateAfter(dateIndex, 1);
            } else if (Month.class.equals(period)) {
                dateIndex = DateUtil.startOfMonth(dateIndex);
                // Add missing month to timeSeries
                if (timeSeries.getDataItem(new Month(dateIndex)) == null) {
                    timeSeries.add(new Month(dateIndex), 0);
                }

                // Stepping from the start of the month visits each month once, even when the start
                // falls mid-month.
                dateIndex = DateUtil.getMonthAfter(dateIndex, 1);
            } else {
                // Other periods are not filled in
                break;
            }
        }
    }
}
