/*
 * Supplies OAuth timestamps offset to a given base: built with base 1000 while the device reads
 * 500, getLifeTime returns 1030 when the device reads 530.
 */
package bejo.woo.Helpers;

import com.google.api.client.auth.oauth.OAuthParameters;

public class TimeStamp {

    OAuthParameters parameters = new OAuthParameters();
    long StartTime,CurentTime,baseTime ;

    public TimeStamp(Long _time) {
        parameters.computeTimestamp();
        baseTime = _time;
        this.StartTime = Long.parseLong(parameters.timestamp);

    }

    public long getLifeTime(){

        // base time shifted by the seconds elapsed since construction
        parameters.computeTimestamp();
        CurentTime = baseTime + (Long.parseLong(parameters.timestamp) - StartTime ) ;
        return CurentTime;
    }

}
