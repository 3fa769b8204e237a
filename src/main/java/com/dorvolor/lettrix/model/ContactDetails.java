/*
 * Accumulates what is gathered while composing a letter: the recipient's name and contact data,
 * postal address parts, letter text and styling, sender signature lines, template and draft
 * identity, and attachment and upload paths. Apart from two constructors and the parcel support,
 * every member is a getter or setter with no checks. Serialization covers all fields, but the
 * Parcelable path covers only the nine name and address fields, written and read back in one fixed
 * order, so everything else is dropped when an instance crosses a Parcel.
 */
package com.dorvolor.lettrix.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContactDetails implements Serializable, Parcelable {
    private String f_name, l_name, phone, email;
    /**
     * These address fields, post_type and from_screen start as empty strings rather than null, so
     * a fresh instance reads "" for them until they are set, while f_name, l_name, phone and email
     * start null.
     */
    private String country = "", city = "", region = "", street = "", postCode = "", post_type = "";
    private String from_screen= "";

    private String date, sender, receiver, message, front_page,pagecount,draft_id,flow;

    private String closing, from, subject;

    /**
     * The setter stores the given Bundle reference as is, and this field is not written to the
     * Parcel.
     */
    private Bundle dataBundle;

    public String getDraft_id() {
        return draft_id;
    }

    public String getStringBundle() {
        return stringBundle;
    }

    public void setStringBundle(String stringBundle) {
        this.stringBundle = stringBundle;
    }

    private String stringBundle;

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getStreet() {
        return street;
    }

    /**
     * Defaults to "" and is not parceled, so an instance rebuilt from a Parcel still reads "" here
     * through the field initializer.
     */
    private String return_flag = "";

    public String getReturn_flag() {
        return return_flag;
    }

    public void setReturn_flag(String return_flag) {
        this.return_flag = return_flag;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    private String jsonStr;

    public String getJsonStr() {
        return jsonStr;
    }

    /**
     * cityy is a separate field from city; setting one never changes the other, so callers must
     * read whichever one was written.
     */
    public void setCityy(String cityy) {
        this.cityy = cityy;
    }

    private String cityy;

    public String getCityy() {
        return cityy;
    }

    public void setSignUri(String signUri) {
        this.signUri = signUri;
    }

    private String signUri;

    public String getSignUri() {
        return signUri;
    }

    public void setGreeting_message(String greeting_message) {
        this.greeting_message = greeting_message;
    }

    private String greeting_message;

    public String getGreeting_message() {
        return greeting_message;
    }

    public void setTextsize(String textsize) {
        this.textsize = textsize;
    }

    private String textsize;

    public String getTextsize() {
        return textsize;
    }

    public void setTextstyle(String textstyle) {
        this.textstyle = textstyle;
    }

    private String textstyle;

    public String getTextstyle() {
        return textstyle;
    }

    public void setTextcolor(String textcolor) {
        this.textcolor = textcolor;
    }

    private String textcolor;

    public String getTextcolor() {
        return textcolor;
    }

    /**
     * countryy is independent of country, and only country travels through the Parcel.
     */
    public void setCountryy(String countryy) {
        this.countryy = countryy;
    }

    private String countryy;

    public String getCountryy() {
        return countryy;
    }

    public void setDataBundle(Bundle dataBundle) {
        this.dataBundle = dataBundle;
    }

    public Bundle getDataBundle() {
        return dataBundle;
    }

    private String showStamp;

    public String getShowStamp() {
        return showStamp;
    }

    public void setShowStamp(String showStamp) {
        this.showStamp = showStamp;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public void setSenderDesign(String senderDesign) {
        SenderDesign = senderDesign;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public void setSincerely(String sincerely) {
        this.sincerely = sincerely;
    }

    public void setDraft_id(String draft_id) {
        this.draft_id = draft_id;
    }

    public String getSenderName() {
        return SenderName;
    }

    public String getSenderDesign() {
        return SenderDesign;
    }

    public String getGreeting() {
        return greeting;
    }

    public String getSincerely() {
        return sincerely;
    }

    /**
     * SenderDesign and SenderName begin with capitals, so their setters assign without this. and
     * still reach these fields, because the parameter names differ in case.
     */
    private String SenderDesign,SenderName,greeting,sincerely;

    public String getClosing() {
        return closing;
    }

    public void setClosing(String closing) {
        this.closing = closing;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPagecount() {
        return pagecount;
    }

    public void setPagecount(String pagecount) {
        this.pagecount = pagecount;
    }

    public String getFront_page() {
        return front_page;
    }

    public void setFront_page(String front_page) {
        this.front_page = front_page;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAttachmentArray() {
        return attachmentArray;
    }

    public void setAttachmentArray(String attachmentArray) {
        this.attachmentArray = attachmentArray;
    }

    private String attachmentArray;

    public String getPath_to_upload_file() {
        return path_to_upload_file;
    }

    public void setPath_to_upload_file(String path_to_upload_file) {
        this.path_to_upload_file = path_to_upload_file;
    }

    private String path_to_upload_file;

    public String getLetter_name() {
        return letter_name;
    }

    public void setLetter_name(String letter_name) {
        this.letter_name = letter_name;
    }

    private String letter_name;

    public String getName_designation() {
        return name_designation;
    }

    public void setName_designation(String name_designation) {
        this.name_designation = name_designation;
    }

    private String name_designation;

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getTemplate_title() {
        return template_title;
    }

    public void setTemplate_title(String template_title) {
        this.template_title = template_title;
    }

    private String template_title;

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    private String template_id;


    /**
     * Leaves every field at its declared default, so the address fields read "" and the rest read
     * null.
     */
    public ContactDetails() {
    }

    /**
     * Puts the whole address string into street while country, city, region and postCode stay "",
     * so an address given here is never split into parts.
     */
    public ContactDetails(String f_n, String address) {
        this.f_name = f_n;
        this.street = address;
    }

    public String getL_name() {
        return l_name;
    }

    public void setL_name(String l_name) {
        this.l_name = l_name;
    }

    public String getF_name() {
        return f_name;
    }

    public void setF_name(String f_name) {
        this.f_name = f_name;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public String getPost_type() {
        return post_type;
    }

    public String getFrom_screen() {
        return from_screen;
    }

    public void setFrom_screen(String from_screen) {
        this.from_screen = from_screen;
    }


    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }


    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. The field order here is the wire format: a new field must be
     * added at the same position in the private Parcel constructor, or every later value is read
     * into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int kk) {
        parcel.writeString(country);
        parcel.writeString(f_name);
        parcel.writeString(l_name);
        parcel.writeString(city);
        parcel.writeString(region);
        parcel.writeString(street);
        parcel.writeString(post_type);
        parcel.writeString(postCode);
        parcel.writeString(from_screen);
    }

    // Reads in the same order as writeToParcel writes
    private ContactDetails(Parcel parcel) {
        // Field initializers run before these reads, so fields not read here keep their defaults:
        // return_flag is "", while message, date and the other unparceled fields are null. A null
        // written by writeString comes back as null and replaces the "" default.
        country = parcel.readString();
        f_name = parcel.readString();
        l_name = parcel.readString();
        city = parcel.readString();
        region = parcel.readString();
        street = parcel.readString();
        post_type = parcel.readString();
        postCode = parcel.readString();
        from_screen=parcel.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances, for example
     * when a ContactDetails is put into an Intent extra as a Parcelable.
     */
    public static final Creator<ContactDetails> CREATOR = new Creator<ContactDetails>() {

        @Override
        public ContactDetails createFromParcel(Parcel parcel) {
            return new ContactDetails(parcel);
        }

        @Override
        public ContactDetails[] newArray(int i) {
            // Returns an array of i null slots, which the framework fills through
            // createFromParcel.
            return new ContactDetails[i];
        }
    };

}
