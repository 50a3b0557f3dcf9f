/* Stand-in of the platform's form view, for building and running the module here. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A view that keeps what was applied to it: the forms shown and the control metadata updates. */
public class IFormView {

    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public void updateControlMetadata(String key, Map<String, Object> props) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(props);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }
}
