/*
 * Fetches video genres: doNetworkAction builds a new LoadVideosCommand on each run and returns its
 * result, and onPreExecute is overridden to do nothing beforehand.
 */
package com.jaltator.business;

import com.jaltator.net.LoadVideosCommand;
import com.jaltator.vos.VodGenreVo;

import java.io.IOException;
import java.util.List;

public class FetchVideosTask extends NetworkTask<Void, Void, List<VodGenreVo>>{

	private LoadVideosCommand command;

	public FetchVideosTask(){
	}
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected List<VodGenreVo> doNetworkAction() throws IOException {
		command = new LoadVideosCommand();
		return command.execute();
	}

}
