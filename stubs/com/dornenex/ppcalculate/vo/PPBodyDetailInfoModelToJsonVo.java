// Stand-in for the outside library com.dornenex.ppcalculate (not available here): the report
// lines of one body-composition result.
package com.dornenex.ppcalculate.vo;

import java.util.ArrayList;
import java.util.List;

public class PPBodyDetailInfoModelToJsonVo {
    public List<PPBodyDetailItem> lefuBodyData = new ArrayList<>();
}
