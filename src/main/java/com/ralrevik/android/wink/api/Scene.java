/*
 * Models a scene as an API element holding an array of members, where each member names an object
 * by type and id. Static methods load scenes by id or as a list, either through
 * CacheableApiElement or through the APIService provider. Instance methods send POST, PUT and
 * DELETE requests to paths built from the scene's id. The membership helpers search the members
 * array, and putMember and removeMember replace that array with a rebuilt copy instead of editing
 * it in place. ResponseHandler narrows the generic success callback to a Scene.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Scene extends Favoriteable {
    /**
     * Starts as an empty array, so a newly built scene can be searched and edited before any
     * members are set.
     */
    public Member[] members = new Member[0];
    /**
     * Supplies getDeprecatedId and the path id used by update and delete.
     */
    @OmitOnRequest
    public String scene_id;
    public Long created_at;
    public Long updated_at;

    public Scene() {}

    @Override
    public String getDeprecatedType() {
        return "scene";
    }

    @Override
    public String getPluralType() {
        return "scenes";
    }

    @Override
    public String getDeprecatedId() {
        return scene_id;
    }

    /**
     * Takes the plural "scenes", matching getPluralType, while retrieve and retrieveList below
     * take the singular "scene", matching getDeprecatedType.
     */
    public static void fetch(String sceneId, Context context, ResponseHandler responseHandler) {
        CacheableApiElement.fetch("scenes", sceneId, context, responseHandler);
    }

    public static Scene retrieve(String sceneId) {
        return (Scene) CacheableApiElement.retrieve("scene", sceneId);
    }

    /**
     * Asks the APIService provider directly through a WinkObjectReference, rather than going
     * through CacheableApiElement.
     */
    public static Scene retrieveFromProvider(String sceneId) {
        return (Scene) APIService.getAPIService().retrieve(new WinkObjectReference("scene", sceneId));
    }

    public static List<Scene> retrieveList() {
        return (List<Scene>) CacheableApiElement.retrieveList("scene");
    }

    /**
     * Casting through the raw List lets the provider's list be returned as List<Scene>; the
     * elements are only cast when they are read.
     */
    public static List<Scene> retrieveListFromProvider() {
        return (List<Scene>) (List) APIService.getAPIService().retrievePopulatedList(Collections.singletonList("scene"));
    }

    /**
     * Formatting an empty string gives the path "/scenes/", so the new scene is posted to the
     * collection rather than to an id.
     */
    public void add(Context context, ResponseHandler responseHandler) {
        RestManager.postWithAuth(context, String.format("/scenes/%s", ""), this, responseHandler);
    }

    /**
     * The favorite flag is saved as false before the delete request goes out, so it is cleared
     * whatever the server answers.
     */
    @Override
    public void delete(Context context, BaseResponseHandler responseHandler) {
        String url = String.format("/scenes/%s", this.scene_id);
        Favoriteable.saveFavorites(context, getKey(), false);
        RestManager.deleteWithAuth(context, url, responseHandler);
    }

    public void update(Context context, ResponseHandler responseHandler) {
        RestManager.putWithAuth(context, String.format("/scenes/%s", this.scene_id), this, responseHandler);
    }

    /**
     * Chooses POST when getId() is null and PUT otherwise, so a scene that was never saved is
     * created rather than updated.
     */
    public void upsert(Context context, ResponseHandler responseHandler) {
        if (getId() == null) {
            add(context, responseHandler);
        } else {
            update(context, responseHandler);
        }
    }


    /**
     * Sends no body; the scene is identified only by getId() in the path.
     */
    public void activate(Context context, ResponseHandler responseHandler) {
        RestManager.postWithAuth(context, String.format("/scenes/%s/activate", getId()), (ApiElement) null,
                responseHandler);
    }

    /**
     * Returns null when members is null or empty.
     */
    public Member getFirstMember() {
        return (this.members == null || this.members.length <= 0) ? null : this.members[0];
    }

    public boolean hasElement(CacheableApiElement sceneElement) {
        return sceneElement != null && hasMember(sceneElement.getType(), sceneElement.getId());
    }

    /**
     * Type and id must both match the same member; a null for either one returns false without
     * searching.
     */
    public boolean hasMember(String type, String id) {
        if (type == null || id == null) {
            return false;
        }
        for (Member member : this.members) {
            if (id.equals(member.object_id) && type.equals(member.object_type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unless scope is "canary", direct members are checked first. Then each group member is looked
     * up with Group.retrieve and that group's own members are checked, one level deep, skipping
     * groups that are not found. With scope "canary", only members inside groups count, so a scene
     * whose only match is a direct member returns false.
     */
    public boolean hasMemberOfTypes(Collection<String> navigationTypes, String scope) {
        if (!"canary".equals(scope)) {
            for (Member member : this.members) {
                if (member.isNavigationType(scope)) {
                    return true;
                }
            }
        }
        for (Member member : this.members) {
            if ("group".equals(member.object_type)) {
                Group group = Group.retrieve(member.object_id);
                if (group != null) {
                    for (Member groupMember : group.members) {
                        if (groupMember.isNavigationType(scope)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean hasRestrictedActions() {
        for (Member member : this.members) {
            if (member.isRestricted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the first member with the same object type and id at its position, or else appends.
     * For example, putting B2, which has B's type and id, into [A, B] gives [A, B2].
     */
    public void putMember(Member member) {
        List<Member> memberList = new ArrayList<>(Arrays.asList(this.members));
        boolean found = false;
        for (int i = 0; i < memberList.size(); i++) {
            if (member.equalsObjectTypeAndId(memberList.get(i))) {
                memberList.set(i, member);
                found = true;
                break;
            }
        }
        if (!found) {
            memberList.add(member);
        }
        this.members = memberList.toArray(new Member[memberList.size()]);
    }

    /**
     * Removes only the first match and returns true; with no match, the array is left as it was
     * and false is returned.
     */
    public boolean removeMember(String memberType, String memberId) {
        List<Member> memberList = new ArrayList<>(Arrays.asList(this.members));
        for (int i = 0; i < memberList.size(); i++) {
            if (memberList.get(i).equalsObjectTypeAndId(memberType, memberId)) {
                memberList.remove(i);
                this.members = memberList.toArray(new Member[memberList.size()]);
                return true;
            }
        }
        return false;
    }

    public static class ResponseHandler extends CacheableApiElement.ResponseHandler {
        public void onSuccess(Scene scene) {
            throw null;
        }

        /**
         * Casts the generic element to Scene and forwards it to the typed overload.
         */
        @Override
        public void onSuccess(CacheableApiElement apiElement) {
            onSuccess((Scene) apiElement);
        }
    }
}
