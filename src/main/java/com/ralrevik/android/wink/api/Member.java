/*
 * Holds a reference to another API object by type and id, optionally paired with a desired state
 * to apply to it. Identity is type plus id only: equals, hashCode and the equalsObjectTypeAndId
 * and equalsElement helpers compare just those two strings, and a null in either side counts as no
 * match. The referenced object itself is looked up on demand through CacheableApiElement.retrieve,
 * which isNavigationType and isRestricted rely on.
 */
package com.ralrevik.android.wink.api;

import com.google.common.base.Objects;

public class Member extends ApiElement {
    public String object_type;
    public String local_id;
    public String object_id;
    public String hub_id;
    /**
     * Target state for the referenced object; the single-argument constructor leaves it null, so
     * readers below check it before use.
     */
    public ObjectState desired_state;

    public Member(String object_type, String id, ObjectState desiredState){
        this.object_id = id;
        this.object_type = object_type;
        desired_state = desiredState;
    }
    public Member(ObjectWithState object) {
        this.object_id = object.getId();
        this.object_type = object.getType();
    }

    public Member(ObjectWithState object, ObjectState desired) {
        this.object_id = object.getId();
        this.object_type = object.getType();
        this.desired_state = desired;
    }

    /**
     * Hashes the same two fields equals compares, so equal members share a bucket; a member with a
     * null id or type still hashes but never equals anything, not even itself.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getId(), getType());
    }

    public String getId() {
        return object_id;
    }

    /**
     * Delegates to CacheableApiElement.getKey with type then id, the same pair retrieveObject uses
     * for its lookup.
     */
    public String getKey() {
        return CacheableApiElement.getKey(object_type, object_id);
    }

    public String getType() {
        return object_type;
    }

    public boolean equalsObjectTypeAndId(Member member) {
        return member != null && member.object_type != null && member.object_id != null && object_type != null && object_id != null && object_type.equals(member.object_type) && object_id.equals(member.object_id);
    }

    /**
     * Unlike the Member overload, null arguments are not checked up front; they simply make
     * String.equals return false.
     */
    public boolean equalsObjectTypeAndId(String object_type, String object_id) {
        return this.object_type != null && this.object_id != null && this.object_type.equals(object_type) && this.object_id.equals(object_id);
    }

    public boolean equalsElement(CacheableApiElement element) {
        return element != null && object_type != null && object_id != null && object_type.equals(element.getType()) && object_id.equals(element.getId());
    }

    /**
     * True only when the referenced object is found, is a WinkDevice, and reports a non-null
     * navigation type equal to the argument; a null argument therefore gives false.
     */
    public boolean isNavigationType(String navigationType) {
        ObjectWithState object = retrieveObject();
        return (object instanceof WinkDevice) && (((WinkDevice) object).getNavigationType() != null) && (((WinkDevice) object).getNavigationType().equals(navigationType));
    }

    /**
     * Flags garage doors whose desired position is exactly 1.0 or whose cached object reports
     * isRestrictedToShortcuts, and locks whose desired locked value is explicitly false; a missing
     * desired state or field counts as unrestricted, as does every other type.
     */
    public boolean isRestricted() {
        if ("garage_door".equals(object_type)) {
            Double position = desired_state != null ? desired_state.getDoubleValueAllowNull("position") : null;
            ObjectWithState object = retrieveObject();
            // The null check has to come first because position == 1.0 unboxes the Double.
            if ((position != null && position == 1.0) || (object != null && object.isRestrictedToShortcuts())) {
                return true;
            }
        }

        if ("lock".equals(object_type)) {
            Boolean locked = desired_state != null ? desired_state.getBooleanValueAllowNull("locked") : null;
            return (locked != null && !locked);
        }
        return false;
    }

    public ObjectWithState retrieveObject() {
        return (ObjectWithState) CacheableApiElement.retrieve(object_type, object_id);
    }

    /**
     * Same identity rule as equalsObjectTypeAndId: both ids and both types must be non-null and
     * match, and desired_state plays no part.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof Member && getId() != null && getType() != null && ((Member) obj).getId() != null && ((Member) obj).getType() != null && getId().equals(((Member) obj).getId()) && getType().equals(((Member) obj).getType());
    }
}
