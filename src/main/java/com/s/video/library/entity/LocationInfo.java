/*
 * Parcelable place description with country, state and city names plus coordinates. Longitude and
 * latitude are stored as strings and converted at the edges: the double constructor and the
 * setters format them with String.valueOf, and the getters parse them back, returning 0 when
 * StringUtils.isEmpty reports the text empty. After the BaseInfo part, the parcel holds stateName,
 * cityName, countryName, longitude and latitude, and both Parcel methods must keep that order.
 */
package com.s.video.library.entity;

import android.os.Parcel;

import com.s.video.library.utils.StringUtils;

public class LocationInfo  extends BaseInfo {

   protected String stateName; //地区名称

   protected String cityName; //城市

   protected String countryName;  //国家名称

   protected String longitude;  //经纬度

   protected String latitude;


   public LocationInfo() {
   }

   public LocationInfo(String stateName, String cityName, String countryName, double longitude, double latitude) {
      this.stateName = stateName;
      this.cityName = cityName;
      this.countryName = countryName;
      // For example, String.valueOf(-73.5) stores "-73.5", and getLongitude parses it back to the
      // same double.
      this.longitude = String.valueOf(longitude);
      this.latitude = String.valueOf(latitude);
   }

   /**
    * Arguments here run city, state, country, while the five-argument constructor takes state
    * first. The coordinates stay null.
    */
   public LocationInfo(String cityName, String stateName, String countryName) {
      this.cityName = cityName;
      this.stateName = stateName;
      this.countryName = countryName;
   }

   public LocationInfo(Parcel in) {
      super(in);
      stateName = in.readString();
      cityName = in.readString();
      countryName = in.readString();
      longitude = in.readString();
      latitude = in.readString();
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeString(stateName);
      dest.writeString(cityName);
      dest.writeString(countryName);
      dest.writeString(longitude);
      dest.writeString(latitude);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
      @Override
      public LocationInfo createFromParcel(Parcel in) {
         return new LocationInfo(in);
      }

      @Override
      public LocationInfo[] newArray(int size) {
         return new LocationInfo[size];
      }
   };

   public String getCityName() {
      return cityName;
   }

   public void setCityName(String cityName) {
      this.cityName = cityName;
   }

   public String getStateName() {
      return stateName;
   }

   public void setStateName(String stateName) {
      this.stateName = stateName;
   }

   public String getCountryName() {
      return countryName;
   }

   public void setCountryName(String countryName) {
      this.countryName = countryName;
   }

   /**
    * A value like "-73.5" returns -73.5. A non-empty string that is not a number makes
    * Double.parseDouble throw NumberFormatException.
    */
   public double getLongitude() {
      return StringUtils.isEmpty(longitude) ? 0D :  Double.parseDouble(longitude);
   }

   public void setLongitude(double longitude) {
      this.longitude = String.valueOf(longitude);
   }

   public double getLatitude() {
      // Parses the same way as getLongitude: empty text gives 0 and non-numeric text throws.
      return StringUtils.isEmpty(latitude) ? 0D : Double.parseDouble(latitude);
   }

   public void setLatitude(double latitude) {
      this.latitude = String.valueOf(latitude);
   }

   @Override
   public String toString() {
      // Prints country, state and city, then latitude:longitude from the stored strings. Unset
      // parts print as "null", e.g. "US, null, null, null:null".
      return  countryName + ", " + stateName + ", " + cityName + ", " + latitude + ":" + longitude;
   }
}
