/*
 * Plugs an Apache POI backed file system into the OLE factory: each openFileSystem call parses the
 * given binary into a new PoiOleFileSystem and does not use the session.
 */
package com.tf.ole2;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.OleFileSystem;
import com.seltatec.ole.OleFileSystemFactory;

import java.io.IOException;

public class PoiFileSystemFactory extends OleFileSystemFactory {

  @Override
  public OleFileSystem openFileSystem(RoBinary inRobin,
                                      DocumentSession inSession) throws IOException {
    return new PoiOleFileSystem(inRobin);
  }
}
