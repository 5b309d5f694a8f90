/*
 * Describes a rule effect, which is either a notification or a scene of members. The member
 * helpers all work on scene.members: reads return null, zero or empty lists when there is no
 * scene, while putMember creates a scene on demand and delegates additions to Scene.
 */
package com.ralrevik.android.wink.api.robot;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.OmitOnRequest;
import com.ralrevik.android.wink.api.Scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Effect extends ApiElement {
    @OmitOnRequest
    public String effect_id;
    public Note note;
    public String notification_type;
    public String recipient_actor_id;
    public String recipient_actor_type;
    public String reference_object_id;
    public String reference_object_type;

    public Scene scene;
    public String scene_id;

    @OmitOnRequest
    public String robot_id;


    /**
     * Builds a push notification addressed to a user actor; scene and reference fields stay null.
     */
    public static Effect createPushEffect(String userId) {
        Effect result = new Effect();
        result.notification_type = "push";
        result.recipient_actor_id = userId;
        result.recipient_actor_type = "user";
        return result;
    }

    /**
     * Returns a new list, so adding to or removing from it leaves the scene unchanged.
     */
    public List<Member> getAllMembers() {
        List<Member> result = new ArrayList<Member>();
        if (scene != null && scene.members != null) {
            for(Member m : scene.members) {
                result.add(m);
            }
        }

        return result;
    }



    public Member getFirstMember() {
        return (scene != null && scene.members != null && scene.members.length > 0) ? scene.members[0] : null;
    }

    /**
     * Returns the first member with that type and id, or null if there is none or there is no
     * scene.
     */
    public Member getMember(String objectType, String objectId) {
        if (scene != null && scene.members != null) {
            for (int i =0; i < scene.members.length; i++) {
                Member m = scene.members[i];
                if (m.equalsObjectTypeAndId(objectType, objectId)) {
                    return m;
                }
            }
            return null;
        }

        return null;
    }

    public int getMemberCount() {
        return (scene != null && scene.members != null) ? scene.members.length : 0;
    }

    public List<Member> getMembersOfType(String targetType) {
        // Wraps the single type in a one-element list and reuses the multi-type filter.
        return getMembersOfTypes(Arrays.asList(new String[] {targetType}));

    }

    /**
     * Return all members whose object_types are in the targetTypeList
     */
    public List<Member> getMembersOfTypes(Collection<String> targetTypeList) {
        List<Member> result = new ArrayList<Member>();
        if (scene != null && scene.members != null) {
            for(Member m : scene.members) {
                // Matching uses the collection's contains, so a member with a null object_type is
                // kept only if the collection accepts null.
                if (targetTypeList.contains(m.object_type)) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    /**
     * Add a member to the set. If one already exists with that object_type and object_id, overwrite it with
     * the parameter value.
     */
    public void putMember(Member member) {

        // A matching member is replaced in place in the array. Scene.putMember is called only when
        // nothing matched.
        boolean found = false;
        if (scene != null && scene.members != null) {
            for(int i = 0; i < scene.members.length; i++) {
                if (scene.members[i].equalsObjectTypeAndId(member)) {
                    scene.members[i] = member;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            // If scene exists but its members is null, it is replaced by a new Scene, which
            // discards its other fields.
            if (scene == null || scene.members == null)  {
                scene = new Scene();
            }
            scene.putMember(member);
        }

    }

    public void removeMember(String objectType, String objectId) {
        // Does nothing when there is no scene or no members array.
        if (scene != null && scene.members != null) {
            scene.removeMember(objectType, objectId);
        }
    }
}
