/*
 * Forwards a text input result to the company screen: the returned string is logged under the
 * caller tag, parsed to an int with 0 as the fallback argument, and passed with the stored request
 * code to ActivityCompany.createCompany.
 */
package app.ui;

import com.lantazo.activity.ActivityCompany;

import app.util.FileLogger;
import app.util.IntUtils;

public final class CompanyResultCallback extends TextCallback
{
  public final ActivityCompany company;
  public final String caller;
  public final int requestCode;

  public CompanyResultCallback(ActivityCompany company, String tag, String name, String title,
                               String caller, int requestCode
  ) {
    super(tag, name, title, 3);
    this.company = company;
    this.caller = caller;
    this.requestCode = requestCode;
  }

  @Override
  public final void onInputResult(String ret) {
    FileLogger.debug(this.caller, "ok: ret=" + ret);
    int retcode = IntUtils.parseIntOr(0, ret);
    ActivityCompany.createCompany(this.company, null, this.requestCode, retcode);
  }
}
