/*
 * Describes a downloadable file and picks a label to show for it.
 */
package bejo.woo.Res.DownloadModels;

public class Download {
    public String download_url;
    public String download_name="";
    public FileModel file;
    public class FileModel{
        public String file="";
        public String name="";
    }
    /**
     * Returns the name unless it is exactly empty, in which case the URL is returned; a null name
     * is returned as null.
     */
    public String getString(){
        if ("".equals(download_name))
            return download_url;
        return download_name;
    }
}
