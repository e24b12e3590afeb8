/*
 * Describes a product attribute and splits a product's attributes into two groups. One group is
 * priced choices, whose slug starts with "joapp_" and which have at least one option; the other is
 * ordinary attributes. getJoAppVariations and getAttrebiuts both test with isJoAppVariation, so
 * each attribute lands in exactly one of the two lists. The option strings of priced choices are
 * parsed into a title and an integer price.
 */
package bejo.woo.Res.ProductModels;

import android.util.Pair;

import bejo.woo.Res.WooRespons;

import java.util.ArrayList;
import java.util.List;

public class Attribute extends WooRespons {
          public int id, position;
          public boolean variation, visible;
          public String name, slug="";
          public List<String> options;


          /**
           * Needs a non-null slug, which defaults to empty but throws here if set to null. Null or
           * empty options make the result false.
           */
          public boolean isJoAppVariation(){
                    if (slug.startsWith("joapp_")&&options!=null&&options.size()>0)
                              return  true;
                    return false;
          }

          /**
           * Groups the parsed options of one priced attribute under its name, with Selected
           * starting at -1.
           */
          public static class JoAppVariation{
                    public String name="";
                    public int Selected =-1;
                    public List<Pair<String,Integer>> variations=new ArrayList<>();
                    public JoAppVariation(String name) {
                              this.name = name;
                    }
          }
          /**
           * Builds one JoAppVariation per matching attribute, keeping input order; a null list
           * throws.
           */
          public static List<JoAppVariation> getJoAppVariations(List<Attribute> attributes){
                    List<JoAppVariation> res=new ArrayList<>();
                    for (Attribute a:attributes){
                              if (a.isJoAppVariation()){
                                        JoAppVariation jv=new JoAppVariation(a.name);
                                        jv.variations=a.getJoAppVariation();
                                        res.add(jv);
                              }
                    }
                    return  res;
          }
          /**
           * Returns the attributes that are not priced choices, keeping their order.
           */
          public static List<Attribute> getAttrebiuts(List<Attribute> attributes){
                    List<Attribute> res=new ArrayList<>();
                    for (Attribute a:attributes){
                              if (!a.isJoAppVariation()){
                                        res.add(a);
                              }
                    }
                    return  res;
          }
          // options are "title:price" or just "title" (price 0)
          public   List<Pair<String,Integer>> getJoAppVariation(){
                    List<Pair<String,Integer>> res=new ArrayList<>();
                    if (isJoAppVariation()){
                              for (String s:options){
                                        int price=0;
                                        String title=s;
                                        // A price is only split off when there is exactly one
                                        // colon. "Large: 500" gives ("Large", 500), while "a:b:c"
                                        // gives ("a:b:c", 0). "Large:" gives ("Large:", 0) because
                                        // split drops the trailing empty part. A non-integer after
                                        // the colon makes parseInt throw NumberFormatException.
                                        String[] parts=s.split(":");
                                        if (parts.length==2){
                                                  title=parts[0].trim();
                                                  price=Integer.parseInt(parts[1].trim());
                                        }
                                        res.add(new Pair<String, Integer>(title,price));
                              }
                    }
                    return res;
          }
}
