/*
 * Methods a report exposes: its row list, row generation and a full run.
 */
package app.report;

import java.util.ArrayList;

public interface ReportTask {
    ArrayList getRows();
    void generate();
    void run();
}
