/*
 * Plain category record holding an id, a title and a parent id, which defaults to zero.
 */
package af.techsharks.rtaafghanistan.data;

public class Category {
   public long _id;
   public String title;
   public long pid=0;

  public Category(){}
  public Category(long id,String t,long parentID){
  _id=id;
  title=t;
  pid=parentID;

  }


}
