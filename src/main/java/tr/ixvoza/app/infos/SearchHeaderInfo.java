/*
 * Pairs a title with a list of SearchInfo results and has Lombok accessors but no JSON key
 * annotations.
 */
package tr.ixvoza.app.infos;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SearchHeaderInfo extends BaseInfo {
    private List<SearchInfo> searchInfoList;
    private String title;
}
