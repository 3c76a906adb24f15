// Stand-in for Realm (its Android library only carries native code for phones): the accessors
// Realm's processor would generate for Question.
package io.realm;

import com.melbevel.italian.data.model.User;

import java.util.Date;

public interface com_melbevel_italian_data_model_QuestionRealmProxyInterface {
    String realmGet$answer_draft();
    void realmSet$answer_draft(String value);
    Boolean realmGet$answer_pending();
    void realmSet$answer_pending(Boolean value);
    String realmGet$category_ids();
    void realmSet$category_ids(String value);
    Boolean realmGet$closed();
    void realmSet$closed(Boolean value);
    Boolean realmGet$contains_anchor_tag();
    void realmSet$contains_anchor_tag(Boolean value);
    Date realmGet$created_at();
    void realmSet$created_at(Date value);
    String realmGet$detail();
    void realmSet$detail(String value);
    Boolean realmGet$for_rabbis_wife();
    void realmSet$for_rabbis_wife(Boolean value);
    String realmGet$img_names();
    void realmSet$img_names(String value);
    Boolean realmGet$is_notification();
    void realmSet$is_notification(Boolean value);
    Boolean realmGet$is_private();
    void realmSet$is_private(Boolean value);
    Boolean realmGet$is_rtf();
    void realmSet$is_rtf(Boolean value);
    User realmGet$locked_by();
    void realmSet$locked_by(User value);
    User realmGet$poster();
    void realmSet$poster(User value);
    Boolean realmGet$previously_answered();
    void realmSet$previously_answered(Boolean value);
    String realmGet$public_id();
    void realmSet$public_id(String value);
    Integer realmGet$qid();
    void realmSet$qid(Integer value);
    Integer realmGet$quoted_qid();
    void realmSet$quoted_qid(Integer value);
    Boolean realmGet$read();
    void realmSet$read(Boolean value);
    String realmGet$reference_number();
    void realmSet$reference_number(String value);
    Date realmGet$refreshed_at();
    void realmSet$refreshed_at(Date value);
    Boolean realmGet$saved();
    void realmSet$saved(Boolean value);
    Date realmGet$saved_at();
    void realmSet$saved_at(Date value);
    int realmGet$status();
    void realmSet$status(int value);
    String realmGet$title();
    void realmSet$title(String value);
    Integer realmGet$total_saved();
    void realmSet$total_saved(Integer value);
    int realmGet$type();
    void realmSet$type(int value);
    Date realmGet$updated_at();
    void realmSet$updated_at(Date value);
}
