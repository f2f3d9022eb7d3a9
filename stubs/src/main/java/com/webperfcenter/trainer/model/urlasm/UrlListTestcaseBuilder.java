// Stand-in for the Load Tester engine's builder of a test case from a list of URLs.
package com.webperfcenter.trainer.model.urlasm;

import com.webperfcenter.trainer.model.HTTPTestCase;
import com.webperformanceinc.repository.WptRepository;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlListTestcaseBuilder
{
  public UrlListTestcaseBuilder(WptRepository repository, String name, String[] urls)
  {
    _name = name;
    _urls = urls;
  }

  public HTTPTestCase build() throws MalformedURLException
  {
    for(String url : _urls)
      new URL(url);
    return new HTTPTestCase(_name, _urls);
  }

  private final String _name;
  private final String[] _urls;
}
