package com.obtano.gazelle.server.report.jasperreport;

import net.sf.jasperreports.engine.JRChart;
import net.sf.jasperreports.engine.JRChartCustomizer;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;

/**
 * This chart customizer is used to set the tick unit to week, for time series
 * charts that do a weekly breakdown, using a day tick unit with a multiplier
 * of 7.
 */
public class WeekTimeSeriesChartCustomizer implements JRChartCustomizer {

    /**
     * (non-Javadoc)
     * 
     * @see net.sf.jasperreports.engine.JRChartCustomizer#customize(org.jfree.chart.JFreeChart,
     *      net.sf.jasperreports.engine.JRChart)
     */
    public void customize(JFreeChart chart, JRChart jrChart) {
        // Only the axis tick is changed here. Unlike the day and month customizers, no report
        // parameters are read and no series are padded.
        Plot plot = chart.getPlot();
        // Charts that are not an XYPlot with a DateAxis domain pass through unchanged.
        if (plot != null && plot instanceof XYPlot) {
            XYPlot xyPlot = (XYPlot) plot;
            ValueAxis domainAxis = xyPlot.getDomainAxis();
            if (domainAxis instanceof DateAxis) {
                DateAxis dateAxis = (DateAxis) domainAxis;
                // A week is a day unit with multiplier 7
                dateAxis.setTickUnit(new DateTickUnit(DateTickUnitType.DAY, 7));
            }
        }
    }
}
