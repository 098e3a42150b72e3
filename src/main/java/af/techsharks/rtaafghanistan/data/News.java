/*
 * Plain news item record with its list of categories; bookmark and seen are strings that default
 * to "0", and type defaults to 0.
 */
package af.techsharks.rtaafghanistan.data;

import java.util.ArrayList;
import java.util.List;

public class News {
  public long _id;
  public String title;
  public String contentSnippet;
  public String content;
  public long dateTime;
  public long author;
  public String imageURL;
  public String link;
  public List<Category> categories=new ArrayList<Category>();
  public String bookmark="0";
  public String seen="0";
  public int type=0;

  public News(){
  }

  /**
   * The list passed in is stored by reference, not copied, and type is left at 0; a null bookmark
   * or seen becomes "0", so this constructor never leaves either of them null.
   */
  public News(long id, long a, List<Category> cat,long dt,String t,String snippet,String c,String l,String iURL,String bkmrk,String s){
    categories=cat;
    _id=id;
    author=a;
    dateTime=dt;
    title=t;
    contentSnippet=snippet;
    content=c;
    link=l;
    imageURL=iURL;
    bookmark=bkmrk==null? "0":bkmrk;
    seen=s==null? "0":s;

  }
  }
