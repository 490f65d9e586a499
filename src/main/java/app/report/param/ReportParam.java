package app.report.param;

/**
 * 各种参数的公共基类，本身没有内容
 */
public class ReportParam {
}
