/*
 * Holds the capability data for a device: a list of field descriptors plus a few flags and a
 * configuration. getFieldType and hasField search the list by field name, and the getters filter
 * it by name, device support or the presence of an enable field. setReconciledField merges another
 * descriptor into the list. When it does, write access, choices and range are only widened, except
 * that choices can also be narrowed. A null field list is treated as empty everywhere and is
 * created only when the first field is added.
 */
package com.ralrevik.android.wink.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Capabilities extends ApiElement {

    private boolean home_security_device;
    private List<String> notification_robots;

    private List<String> lookout;

    private Configuration configuration;

    public boolean key_codes;

    /**
     * May be null after deserialization; every reader here checks for null first.
     */
    public List<FieldType> fields;

    /**
     * Linear search that returns the first descriptor whose name matches. Returns null for a null
     * name, a null list or no match.
     */
    public FieldType getFieldType(String fieldname) {
        if (fieldname != null && fields!=null) {
            for (FieldType fieldType : fields) {
                if (fieldname.equals(fieldType.getFieldName())) return fieldType;
            }
        }
        return null;
    }

    public List<FieldType> getFields(){
        List<FieldType> fieldTypes = new ArrayList<FieldType>();
        // Returns the stored list itself when there is one, so changes to it alter this object.
        // The empty fallback is not stored.
        return fields == null ? fieldTypes : fields;
    }

    /**
     * fieldNames and device must be non-null whenever fields is non-null.
     */
    public List<FieldType> getFilteredFields(Collection<String> fieldNames, WinkDevice device){
        List<FieldType> validFields = new ArrayList<FieldType>();
        if(fields != null){
            for (FieldType fieldType : fields) {
                String fieldName = fieldType.getFieldName();
                if(fieldNames.contains(fieldName)){
                    // A requested field is kept if the device does not support it at all, or if it
                    // supports it and its enable field reads true, with true passed as the
                    // default.
                    if (device.supportsField(fieldName) && device.getDisplayBooleanValue(fieldType.getEnabledField(), true)){
                        validFields.add(fieldType);
                    } else if(!device.supportsField(fieldName)){
                        validFields.add(fieldType);
                    }
                }
            }
        }
        return validFields;
    }


    public List<FieldType> getFieldsWithEnable(){
        ArrayList<FieldType> fieldTypes = new ArrayList<FieldType>();
        for (FieldType fieldType : getFields()) {
            // Keeps only descriptors whose enable field's name is itself one of this object's
            // fields.
            if (hasField(fieldType.getEnabledField())) {
                fieldTypes.add(fieldType);
            }
        }
        return fieldTypes;
    }


    public boolean hasField(String fieldname) {
        if (fieldname != null && fields!=null) {
            for (FieldType fieldType : fields) {
                if (fieldname.equals(fieldType.getFieldName())) return true;
            }
        }
        return false;
    }

    public static final List<String>getButtonTypes(){
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
        return Arrays.asList("SW_pressed","NW_pressed","SE_pressed","NE_pressed");
    }



    /**
     * Merges a field into the known fields. An unknown field is added as a copy; a known
     * field gets its mutability, choices and range reconciled with the new one.
     *
     * @param fieldType The new field
     * @param addNewChoices true if choices that aren't currently in the field are to be added,
     *                      false if current choices missing from the new field are to be removed
     */
    public void setReconciledField(FieldType fieldType, boolean addNewChoices) {
        if (!hasField(fieldType.getFieldName())) {
            if (fields == null) {
                fields = new ArrayList<FieldType>();
            }

            // Stores the result of copy() rather than the caller's instance.
            fields.add((FieldType) fieldType.copy());
        } else {
            FieldType current = getFieldType(fieldType.getFieldName());

            // a read only field becomes writeable if the new field is writeable
            if (current.isMutabilityReadOnly() && !fieldType.isMutabilityReadOnly()) {
                current.setMutability("read-write");
            }

            if (fieldType.getChoices() != null) {
                if (current.getChoices() == null) {
                    Object[] ary = new Object[fieldType.getChoices().length];
                    System.arraycopy(fieldType.getChoices(), 0, ary, 0, fieldType.getChoices().length);

                    current.setChoices(ary);
                } else if (current.getChoices().length > 0) {
                    List<Object> current_list = new ArrayList<Object>(Arrays.asList(current.getChoices()));

                    // For example, with current [a, b] and new [b, c], addNewChoices true gives
                    // [a, b, c]. With false, this loop adds nothing and the next loop removes a,
                    // giving [b].
                    for (Object choice : fieldType.getChoices()) {
                        if (!current_list.contains(choice)) {
                            if (addNewChoices) {
                                current_list.add(choice);
                            }
                        }
                    }

                    if (!addNewChoices) {
                        List<Object> new_list = new ArrayList<Object>(Arrays.asList(fieldType.getChoices()));
                        for (Object choice : current.getChoices()) {
                            if (!new_list.contains(choice)) {
                                current_list.remove(choice);
                            }
                        }
                    }

                    current.setChoices(current_list.toArray(new Object[current_list.size()]));

                }
            }
            // ranges are widened to cover both the current and the new range
            if (fieldType.getRange() != null) {
                if (current.getRange() == null) {
                    current.setRange(fieldType.getRange());
                } else {
                    double current_range[] = current.getDoubleRange();
                    // Ranges are merged only when both have exactly two bounds; otherwise the
                    // current range stays. For example, current [0, 10] and new [-5, 8] give [-5,
                    // 10].
                    if (current_range.length == 2 && fieldType.getRange().length == 2) {
                        if (current_range[0] > fieldType.getDoubleRange()[0]) {
                            current_range[0] = fieldType.getDoubleRange()[0];
                        }

                        if (current_range[1] < fieldType.getDoubleRange()[1]) {
                            current_range[1] = fieldType.getDoubleRange()[1];
                        }
                        current.setRange(new Double[]{current_range[0], current_range[1]});
                    }
                }
            }

        }

    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
